/*
 * Pipeline configuration types and the runner that executes a pipeline. Selected tasks run in
 * ascending id order. Each loads its named Scala object by reflection as an MLRunnable and
 * receives the output stored under its preid.
 */
package com.weibo.datasys.pipeline

import org.apache.spark.sql.SparkSession

class SparkConfig(val appname: String, val serializer: String) {

}

class MLTask(val id: Int,
             val preid: Int,
             val taskConf: TaskConfig) {

}

class TaskConfig(val objectname: String,
                 val tasktype: TaskType.Value,
                 val parameters: Map[String, String]) {

}

object TaskType extends Enumeration {
  val INPUT = Value("input")
  val OUTPUT = Value("output")
  val PROCESS = Value("process")
}

class MLConfig(val pipelineName: String,
               val tasks: Array[MLTask]) {
  def run(spark: SparkSession, pipelineRange: String): Unit = {
    // an empty range runs every task
    val tasksToBeRun =
      // A non-empty range such as "[1, 3]" loses its first and last characters and gives ids 1 and
      // 3, a list rather than a span.
      if (pipelineRange.isEmpty) tasks.map(_.id)
      else pipelineRange.drop(1).dropRight(1).split(",").
        map{_.trim.toInt}

    val ordered = tasks.filter(x => tasksToBeRun.contains(x.id)).
      sortWith(_.id <= _.id)
    // seems not nessasary to check the sequence of the predecessor

    val processes = scala.collection.mutable.Map[Int, AnyRef]()
    val runtimeMirror = scala.reflect.runtime.universe.runtimeMirror(getClass.getClassLoader)

    ordered.foreach(task => {
      val id = task.id
      val preid = task.preid
      val taskConf = task.taskConf
      val taskObject = runtimeMirror.reflectModule(runtimeMirror.staticModule(taskConf.objectname)).instance.asInstanceOf[MLRunnable]
      processes(id) =
        // A preid of zero or less passes None; otherwise the predecessor's output must already be
        // stored, or processes(preid) throws.
        if (preid <= 0) taskObject.run(spark, None, taskConf.parameters)
        else taskObject.run(spark, processes(preid), taskConf.parameters)
    })
  }

}
