package com.weibo.datasys.common

import org.apache.spark.ml.feature.LabeledPoint
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{Dataset, SparkSession}

/**
  * 数据加载工具类
  * Paths go through Hadoop, so HDFS and local paths both work.
  */
object HDFSFileLoader {
  /**
    * 加载libsvm格式的数据
    * @param spark SparkSession
    * @param path  libsvm数据路径
    */
  def loadLibsvmHDFS(spark: SparkSession, path: String): Dataset[LabeledPoint] = {
    import spark.implicits._
    spark.read.format("libsvm").load(path).as[LabeledPoint]
  }

  /**
    * 加载路径下的文本数据, 每行一个元素
    * @param spark SparkSession
    * @param path  数据路径
    */
  def loadPath(spark: SparkSession, path: String): RDD[String] = {
    spark.sparkContext.textFile(path)
  }
}
