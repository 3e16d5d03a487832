/*
 * Writes a model's weight for every configured sub-feature to a CSV file. Features come from the
 * feature conf, and weights are the model file's lines after the "w " marker. Each sub-feature is
 * matched to a weight by its 1-based index. Rows are sorted by weight, largest first, and written
 * below a header line.
 */
package com.weibo.datasys.etl

import java.io.PrintWriter

import com.weibo.datasys.common.ParseConfFiles._
import com.weibo.datasys.pipeline.MLRunnable
import org.apache.spark.sql.SparkSession

import scala.io.Source

object FeatureWeightsCheck extends MLRunnable {
  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef = {
    val featureConf = conf("featureConf")
    val modelPath = conf("modelPath")
    val featureWeightsPath = conf("featureWeightsPath")
    val tableHeader = "featureName,featureSubIdx,weight\n"

    val fmc = loadFeatureConf(featureConf)

    val modelSource = Source.fromFile(modelPath)
    val mmc = modelSource.getLines()
    // skip everything up to the "w " marker; the remaining lines are the weights
    while (mmc.next() != "w ") {}
    // A model file with no line equal to "w " exhausts the iterator, and next() then throws.
    val ws = mmc.toArray
    modelSource.close()
    // The sort reads the text after each row's last comma as a Double, so every matched weight
    // line must parse as a number.
    val rstArr = fmc.flatMap { feature =>
      val featureName = feature._1
      feature._2._2.map { subFeature =>
        val subIdx = subFeature._info
        // The index is 1-based, so _idx 3 reads ws(2), and an index past the end gives weight 0.
        val featureW = if (subFeature._idx > ws.length) 0 else ws(subFeature._idx - 1)
        s"$featureName,$subIdx,$featureW"
      }
    }.toArray.sortWith((x, y) => x.split(',').last.toDouble > y.split(',').last.toDouble)

    val p = new PrintWriter(featureWeightsPath, "utf-8")
    p.write(tableHeader)
    p.write(rstArr.mkString("\n")+"\n")
    p.flush()
    p.close()

    println(s"Feature weights output has been saved to $featureWeightsPath\n")

    0.asInstanceOf[AnyRef]
  }

}
