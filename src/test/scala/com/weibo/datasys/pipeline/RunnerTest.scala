/*
 * Drives Runner.main with a pipeline XML of three processes, all run by RecordingTask, whose calls
 * list records which tasks ran, in what order and with what input. Process c names a as its
 * predecessor, so it receives a's result, while a and b, with preid 0, get None.
 */
package com.weibo.datasys.pipeline

import com.weibo.datasys.TestFiles
import org.apache.spark.sql.SparkSession
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

/** A task that records its name and its input, and hands its name on. */
object RecordingTask extends MLRunnable {
  /**
   * Shared by both runs, so the test clears it between the two main calls.
   */
  val calls = ArrayBuffer[(String, AnyRef)]()

  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef = {
    calls += conf("name") -> input
    conf("name")
  }
}

class RunnerTest {
  @Test def runsTheListedTasksAndHandsOnThePredecessorsResult(): Unit = {
    val processes = Seq("a", "b", "c").map(name =>
      s"""<process name="$name"><objectname>com.weibo.datasys.pipeline.RecordingTask</objectname>
         |<args><arg name="name">$name</arg></args></process>""".stripMargin)
    val xml = TestFiles.write("runner.xml",
      s"""<pipeline-config>
         |  <spark><property name="appname">runner-test</property></spark>
         |  <processes>${processes.mkString}</processes>
         |  <pipeline><stage name="stage">
         |    <process id="3" preid="1">c</process>
         |    <process id="1" preid="0">a</process>
         |    <process id="2" preid="0">b</process>
         |  </stage></pipeline>
         |</pipeline-config>""".stripMargin)

    // The second argument selects ids 1 and 3, so b is skipped and a runs before c even though c
    // is listed first.
    Runner.main(Array(xml, "[1,3]"))
    assertEquals(Seq("a" -> None, "c" -> "a"), RecordingTask.calls)

    RecordingTask.calls.clear()
    Runner.main(Array(xml))
    assertEquals(Seq("a" -> None, "b" -> None, "c" -> "a"), RecordingTask.calls)
  }
}
