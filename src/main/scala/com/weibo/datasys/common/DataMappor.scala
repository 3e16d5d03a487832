package com.weibo.datasys.common

import com.weibo.datasys.macros.MacroRunnable
import com.weibo.datasys.common.ConfSpecs._

/**
  * 调用Macro的统一入口:
  * 遍历featureMap的所有feature name和index,
  * invoke相应的Macro.
  */
object DataMappor extends Serializable {

  def SingleLineMappor(_dcc: DataConfType,
                       _fmc: FeatureMapType,
                       _idxs: Array[(String, Int)],
                       _splits: Array[String]): String = {
    // Pick every data field according to field index feature table.
    // Input data: array of string.
    // Output data: array of (string, string), (featureName, rawFeatureValue) pairs.
    val nameValue = dataCleansing(_idxs, _splits)

    // 1. Choose macro according to the feature category and format;
    // 2. Automatically run the map function by reflection.
    // Input: array of (string, string) pairs.
    // Output: array of (string, array)(featureName, mappedFeatureValue) pairs.
    val featuresValue = featurePairsMappor(_dcc, _fmc, nameValue)

    // Sorting by the maximum content of the field idx,
    // then concat to string.
    val sortedFV = featuresValue
      .sortBy(x => _fmc.get(x._1).get._2.maxBy(_._idx)._idx)
      .map(_._2)
      .flatten
      .mkString(" ")

    // Every space-separated token must parse as a Double.
    dataToLibsvm(sortedFV)
  }

  // Data format converting.
  // Input data: string split by space.
  // Output data: libsvm formated sparse data.
  private def dataToLibsvm(_data: String): String = {
    ToLibsvm.vec2libsvm(_data.split(' ').map(_.toDouble))
  }

  // Data cleansing, format converting & missing values filling.
  // Missing values will be filled with numerical `0`.
  // Input: data array.
  // Output: array of (string, string) pairs, (featureName, rawFeatureValue).
  private def dataCleansing(_idxs: Array[(String, Int)],
                            _splits: Array[String]): Array[(String, String)] = {
    _idxs.map {
      nameIdx =>
      // Find the field of data corresponding to the feature.
      // 1. Gender should be mapped here for 'm' 'f' and NIL;
      // 2. Missing value handling.
        var value = ""
        // Matched by substring of the feature name: "m" maps to 1, "f" to 0, and anything else,
        // including "\N", to 2.
        if (nameIdx._1.contains("gender")) {
          value = _splits(nameIdx._2) match {
            case "m" => "1"
            case "f" => "0"
            case _ => "2"
          }
        } else {
          value = if (_splits(nameIdx._2) == "\\N") "0" else _splits(nameIdx._2)
        }
        (nameIdx._1, value)
    }
  }

  private def featurePairsMappor(_dcc: DataConfType,
                                 _fmc: FeatureMapType,
                                 _features: Array[(String, String)]
                                ): Array[(String, Array[Double])] = {

    val runtimeMirror = scala.reflect.runtime.universe.runtimeMirror(getClass.getClassLoader)

    // (featureName, rawFeatureValue)
    // Judge if it has compound features firstly.
    val hasCompoundFeatures: Boolean = _fmc.map(_._2._1._category).toArray.contains("compound")
    val rawFeaturesValues = _features.map {
      featurePair =>
        val dataConf = _dcc.get(featurePair._1).get
        val featureConf = _fmc.get(featurePair._1).get
        // One slot per configured index entry, so this is the vector length.
        val dataDim = featureConf._2.size
        val data = Array.fill[Double](dataDim)(0.0)
        val featureCategory = featureConf._1._category
        val featureFormula = featureConf._1._operation
        val featureArgs = dataConf._args
        // To flat features.
        featureCategory match {
          case "bool" =>
            // A value of 0 or 1 sets that slot; any other integer sets the last slot, e.g. "5"
            // with 3 slots gives [0,0,1].
            val subIdx = featurePair._2.toInt
            if (subIdx >= 0 && subIdx <= 1) {
              data(subIdx) = 1.0
            } else {
              data(data.size - 1) = 1.0
            }
          case "enum" =>
            // The operation name, capitalized, must name a Scala object in
            // com.weibo.datasys.macros that implements MacroRunnable, or the cast fails.
            val mathFormula = runtimeMirror.reflectModule(
              runtimeMirror.staticModule("com.weibo.datasys.macros." + featureFormula.capitalize)
            ).instance.asInstanceOf[MacroRunnable]
            // The macro result is parsed as Double and truncated, so "2.0" selects slot 2;
            // out-of-range values fall into the last slot.
            val subIdx = mathFormula.run(featurePair._2)(featureArgs).toDouble.toInt
            if (subIdx >= 0 && subIdx < dataDim) {
              data(subIdx) = 1.0
            } else {
              data(dataDim - 1) = 1.0
            }
          case "origin" =>
            data(0) = featurePair._2.toDouble
          case "compound" =>
          // Compound entries stay all zeros here; their crossed value is built below.
          case _ =>
        }
        (featurePair._1, data)
    }

    // Compound features handling.
    val compoundFeatures = _fmc.filter(_._2._1._category == "compound")
    if (hasCompoundFeatures) {
      val rawFeaturesMap = rawFeaturesValues.toMap
      val compoundFeaturesValues = compoundFeatures.map {
        compoundFeature =>
          val featureName = compoundFeature._2._1._name
          // An operation such as "a+b" names the raw features to cross, left to right; each one
          // must appear among the input features, otherwise get throws.
          val featureElems = compoundFeature._2._1._operation.split("\\+")
          // Get the elements of compound feature from rawFeaturesMap.
          val elemValues = featureElems.map(rawFeaturesMap.get(_).get)
          // Overlap and cross these elements.
          val featureValue = elemValues.reduce(
            (x, y) => overlapCross(x, y)
          )
          (featureName, featureValue)
      }.toArray

      Array.concat(rawFeaturesValues, compoundFeaturesValues)
    } else {
      rawFeaturesValues
    }
  }

  // Crosses two mapped features: every 0 in contentA becomes a block of zeros
  // of contentB's length, every 1 becomes a copy of contentB.
  @transient def overlapCross(contentA: Array[Double],
                              contentB: Array[Double]): Array[Double] = {
    var rstValue = List.empty[Double]

    // The result has contentA.size * contentB.size entries, e.g. A=[0,1] and B=[1,0,0] give
    // [0,0,0,1,0,0].
    contentA.map {
      case 0 => rstValue ++= List.fill(contentB.size)(0.0)
      case 1 => rstValue ++= contentB
      case x =>
        println(s"Raw feature mapped values have issue: ${x}.")
        System.exit(1)
    }
    rstValue.toArray
  }
}
