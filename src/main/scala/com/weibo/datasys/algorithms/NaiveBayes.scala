/*
 * Trains a Spark Naive Bayes classifier on LIBSVM data from HDFS, prints its accuracy on a random
 * hold-out, and writes the model's parameters as text. run turns every feature vector dense, fits
 * on about 80% of the rows, scores the other 20%, and then passes the fitted model to model2File.
 */
package com.weibo.datasys.algorithms

import com.weibo.datasys.common.HDFSFileLoader
import com.weibo.datasys.pipeline.MLRunnable
import org.apache.spark.sql.SparkSession
import org.apache.spark.ml.classification.{NaiveBayes => NB, NaiveBayesModel => NBModel}
import org.apache.spark.ml.evaluation.MulticlassClassificationEvaluator
import org.apache.spark.ml.feature.LabeledPoint
import org.apache.spark.ml.linalg.Vectors
import java.io._

object NaiveBayes extends MLRunnable{
  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef = {

    import spark.implicits._

    val input_path = conf("inputPath")
    val model_path = conf("modelPath")

    val dataset = HDFSFileLoader.loadLibsvmHDFS(spark, input_path)

    val libsvmRDD =
      dataset.map { case LabeledPoint(label, features) => (label, Vectors.dense(features.toArray)) }

    val data = libsvmRDD.toDF("label", "features")

    // Split the data into train and test
    val Array(trainingData, testData) = data.randomSplit(Array(0.8, 0.2))

    // Train a NaiveBayes model.
    val model = new NB()
      .fit(trainingData)

    // Predict on the test set.
    val prediction = model.transform(testData)

    // Compute accuracy on the test set.
    val evaluator = new MulticlassClassificationEvaluator()
      .setLabelCol("label")
      .setPredictionCol("prediction")
      .setMetricName("accuracy")

    // Accuracy is the fraction of held-out rows whose prediction equals the label; 90 right out of
    // 100 gives 0.9.
    val accuracy = evaluator.evaluate(prediction)
    println("Bayes Model Accuracy: " + accuracy + "\n")

    model2File(model, model_path)

    0.asInstanceOf[AnyRef]
  }

  /**
   * Writes one header line each for model type, class count, labels, pi, smoothing and feature
   * count, then a "theta" line and the theta matrix.
   */
  def model2File(_model: NBModel, _out: String): Unit = {
    val w = new PrintWriter(_out)
    var rst: String = ""
    rst += "model_type" + " " + _model.getModelType + "\n"
    rst += "class_count" + " " + _model.numClasses + "\n"
    rst += "labels" + " " + "0" + " " + "1" + "\n"
    rst += "pi" + " " + _model.pi.toArray.mkString(" ") + "\n"
    rst += "lamda" + " " + _model.getSmoothing + "\n"
    rst += "features_count" + " " + _model.numFeatures + "\n"
    w.write(rst)
    rst = ""
    rst += "theta : "+"\n"
    w.write(rst)
    rst = ""
    w.flush()
    // theta has one row per class and one column per feature; the transpose writes one line per
    // feature, so 2 classes and 3 features give 3 lines of 2 numbers.
    rst += _model.theta.transpose.rowIter.map(_.toArray.mkString(" ")).mkString("\n")
    w.write(rst)
    rst = ""
    w.flush()
    w.close()
  }

}
