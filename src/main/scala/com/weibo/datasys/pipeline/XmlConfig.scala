package com.weibo.datasys.pipeline

import scala.xml.Elem

object XmlConfig {

  /**
    * 根据输入的xml句柄，返回Spark的配置map
    * @param source xml配置文件句柄
    * @return spark配置map
    */
  def loadSparkConf(source: Elem): Map[String, String] = {
    (source \ "spark" \ "property").map(
      n => (n \ "@name").text -> n.text
    ).toMap
  }

  /**
    * input an xml root,
    * return a map that the element in which is the Pipeline Config class
    * @param source xml配置文件句柄
    * @return map[pipelineName, pipelineConfig]
    */
  def loadPipelineConf(source: Elem): Map[String, MLConfig] = {
    val tasks = loadProcessConf(source)
    (source \ "pipeline" \ "stage").map(s => {
      val name = (s \ "@name").text
      val processes = (s \ "process").map(process =>
        new MLTask((process \ "@id").text.toInt,
          (process \ "@preid").text.toInt,
          tasks(process.text)))
      name -> new MLConfig(name, processes.toArray)
    }).toMap
  }

  /**
    * load process config
    * @param source xml句柄
    * @return Map[ProcessName, ProcessConfig]
    */
  def loadProcessConf(source: Elem): Map[String, TaskConfig] = {
    (source \ "processes" \ "process").map(
      x => {
        val name = (x \ "@name").text
        val objectname = (x \ "objectname").text
        // Every task is typed PROCESS, whatever it does.
        val tasktype = TaskType.PROCESS
        val args = (x \ "args" \ "arg" ).map(
          a => (a \ "@name").text -> a.text
        ).toMap
        name -> new TaskConfig(objectname, tasktype, args)
      }
    ).toMap
  }
}
