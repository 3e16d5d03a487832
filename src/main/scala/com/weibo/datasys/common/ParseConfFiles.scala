package com.weibo.datasys.common

import com.weibo.datasys.common.ConfSpecs._

import scala.io.Source

object ParseConfFiles {
  /**
    * 解析data.conf: label行之后的每一行
    * @param dataConf data.conf完整路径
    * @return Map[columnName, DataConfItem]
    */
  def loadDataConf(dataConf: String): DataConfType = {
    val lines = Source.fromFile(dataConf).getLines().dropWhile(!_.startsWith("@")).drop(1).toArray
    lines.map { line =>
      val elemSplits = line.split('@')
      // An operation may carry the max hint and the macro's args after colons: "max20:20", "loge:0:x".
      val opSplits = (if (elemSplits.size > 3) elemSplits(3) else "").split(":", 3)
      val maxHint = if (opSplits.size > 1) opSplits(1).toInt else 0
      val args = if (opSplits.size > 2) opSplits(2) else ""
      elemSplits(1) -> DataConfItem(elemSplits(1), elemSplits(2), opSplits(0), args, maxHint)
    }.toMap
  }

  /**
    * 解析feature.conf: label行之后, 每个feature一个header行, 以及它的sub-feature行
    * @param featureConf feature.conf完整路径
    * @return Map[featureName, (FeatureHeader, Array[SubFeature])]
    */
  def loadFeatureConf(featureConf: String): FeatureMapType = {
    // Each block after the label line starts with a header line "#name\tcategory[\toperation]".
    Source.fromFile(featureConf).mkString.split("\n#").drop(1).map { block =>
      val lines = block.split('\n')
      val header = lines(0).split('\t')
      val subFeatures = lines.drop(1).map { line =>
        val fields = line.split('\t')
        SubFeature(fields(0).toInt, fields(1))
      }
      header(0) -> (FeatureHeader(header(0), header(1), if (header.size > 2) header(2) else ""), subFeatures)
    }.toMap
  }
}
