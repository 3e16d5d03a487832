/*
 * Trains a binary logistic regression on LIBSVM data read from HDFS, tunes it with a
 * train/validation split over a parameter grid, and writes the best model to a plain-text file.
 * run takes inputPath, modelPath and a comma-separated regParam list from conf, turns every
 * feature vector dense, keeps 90% of rows for tuning, and hands the winning model to model2file.
 */
package com.weibo.datasys.algorithms

import com.weibo.datasys.common.HDFSFileLoader
import com.weibo.datasys.pipeline.MLRunnable
import org.apache.spark.sql.SparkSession
import org.apache.spark.ml.classification.{LogisticRegression => LR}
import org.apache.spark.ml.classification.LogisticRegressionModel
import org.apache.spark.ml.evaluation.BinaryClassificationEvaluator
import org.apache.spark.ml.feature.LabeledPoint
import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.ml.tuning.{ParamGridBuilder, TrainValidationSplit}
import java.io._

object LogisticRegression extends MLRunnable{
  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef = {
    import spark.implicits._

    val input_path = conf("inputPath")
    val model_path = conf("modelPath")
    val regParam_list = conf("regParam")

    val dataset = HDFSFileLoader.loadLibsvmHDFS(spark, input_path)

    val libsvmRDD =
      dataset.map { case LabeledPoint(label, features) => (label, Vectors.dense(features.toArray)) }

    val data = libsvmRDD.toDF("label", "features")

    // The fixed seed makes the 90/10 split repeat across runs with the same data.
    val Array(training, test) = data.randomSplit(Array(0.9, 0.1), seed = 12345)

    val lr = new LR()

    // Comma-separated list of regularization values to search over
    val regParam = regParam_list.split(",").map(_.toDouble)
    // The grid holds every combination, so "0.01,0.1" gives 2 regParam × 2 fitIntercept × 3
    // elasticNetParam = 12 candidate fits.
    val paramGrid = new ParamGridBuilder()
      .addGrid(lr.regParam, regParam)
      .addGrid(lr.fitIntercept)
      .addGrid(lr.elasticNetParam, Array(0.0, 0.5, 1.0))
      .build()

    // For each candidate, 80% of the training rows fit it and the other 20% score it with the
    // evaluator's default metric, area under ROC.
    val trainValidationSplit = new TrainValidationSplit()
      .setEstimator(lr)
      .setEvaluator(new BinaryClassificationEvaluator())
      .setEstimatorParamMaps(paramGrid)
      .setTrainRatio(0.8)

    val model = trainValidationSplit.fit(training)

    model2file(
      model.bestModel.asInstanceOf[LogisticRegressionModel], model_path)

    // validationMetrics has one AUC per grid entry, so its max is the best model's score.
    println("\nBest model's AUC: " + model.validationMetrics.max)
    println("Model has been saved to local file system: " + model_path + "\n")

    0.asInstanceOf[AnyRef]
  }

  /**
   * Writes header lines with the class count, feature count and intercept as bias, then a "w" line
   * followed by one coefficient per line in feature order.
   */
  def model2file(_lrModel: LogisticRegressionModel, _outPath: String): Unit = {
    val writer = new PrintWriter(_outPath, "utf-8")
    var rst: String = ""
    rst += "solver_type" + " " + "L2R_LR" + "\n"
    rst += "nr_class" + " " + _lrModel.numClasses + "\n"
    rst += "label" + " " + "0" + " " + "1" + "\n"
    rst += "nr_feature" + " " + _lrModel.coefficients.size + "\n"
    rst += "bias" + " " + _lrModel.intercept + "\n"
    writer.write(rst)
    rst = ""
    rst += "w" + " " + "\n"
    writer.write(rst)
    rst = ""
    writer.flush()
    rst += _lrModel.coefficients.toArray.mkString("\n")
    writer.write(rst)
    rst = ""
    writer.flush()
    writer.close()
  }
}
