/*
 * Runs the create_data_conf.sh shell script for the configured table and then prints a reminder
 * that the generated conf still needs manual edits.
 */
package com.weibo.datasys.etl

import com.weibo.datasys.pipeline.MLRunnable
import org.apache.spark.sql.SparkSession

object CreateDataConf extends MLRunnable {
  import sys.process._

  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef ={
    val table = conf("table")
    // The script's exit code from .! is discarded.
    s"sh create_data_conf.sh $table".!

    println(s"Data conf $table.data.conf has been generated, yet you still need to MANUALLY modify it accordingly!\n")

    0.asInstanceOf[AnyRef]
  }
}
