/*
 * Parses the XML pipeline file with external entities and external DTD loading turned off, and
 * builds the Spark settings and the pipeline map through XmlConfig. It then gets or creates a
 * SparkSession named by the appname property. Each pipeline runs in turn, in the map's iteration
 * order, with the same range string.
 */
package com.weibo.datasys.pipeline

import javax.xml.parsers.SAXParserFactory

import org.apache.spark.sql.SparkSession

import scala.xml.XML

object Framework {

  /**
    * 根据Xml配置文件运行整个Spark任务
    * @param xmlConfigFile XML配置文件
    * @param pipelineRange 要运行的任务id范围
    */
  def runJob(xmlConfigFile: String, pipelineRange: String): Unit = {
    // 禁止加载外部实体
    val parserFactory = SAXParserFactory.newInstance()
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    val configFile = XML.withSAXParser(parserFactory.newSAXParser()).load(xmlConfigFile)

    val sparkConf = XmlConfig.loadSparkConf(configFile)

    val pipelineConf = XmlConfig.loadPipelineConf(configFile)

    // sparkConf("appname") throws if the spark section has no appname property.
    val spark = SparkSession.
      builder().
      appName(sparkConf("appname")).
      getOrCreate()
    for ((pipelineName, pipelineCon) <- pipelineConf) {
      println("Running pipeline: " + pipelineName + "\n")
      pipelineCon.run(spark, pipelineRange)
    }
  }
}
