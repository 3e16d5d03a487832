/*
 * Data types that the parsed data.conf and feature.conf become: one DataConfItem per column line,
 * and for each feature a header plus its id lines.
 */
package com.weibo.datasys.common

/**
  * data.conf和feature.conf解析后的数据结构
  */
object ConfSpecs {
  /**
    * data.conf中的一行: @name@category[@operation[:maxHint[:args]]]
    * @param _args    传给macro的additionalParam
    * @param _maxHint enum最大index的下限
    */
  case class DataConfItem(_name: String, _category: String, _operation: String, _args: String, _maxHint: Int)

  /**
    * feature.conf中的header行: #name\tcategory[\toperation]
    */
  case class FeatureHeader(_name: String, _category: String, _operation: String)

  /**
    * feature.conf中的sub-feature行: id\tvalue
    */
  case class SubFeature(_idx: Int, _info: String)

  type DataConfType = Map[String, DataConfItem]
  /**
   * Keyed by feature name; the array keeps the sub-feature lines in the order they appear in the
   * file.
   */
  type FeatureMapType = Map[String, (FeatureHeader, Array[SubFeature])]
}
