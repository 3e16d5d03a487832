/*
 * Pipeline step contract: takes session, predecessor output and parameters; returns output.
 */
package com.weibo.datasys.pipeline

import org.apache.spark.sql.SparkSession

trait MLRunnable {
  def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef
}
