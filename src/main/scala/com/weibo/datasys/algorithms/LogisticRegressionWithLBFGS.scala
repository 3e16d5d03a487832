package com.weibo.datasys.algorithms

/**
  * Logistic Regression algorithm model file
  *
  *
  */

import java.io.PrintWriter

import com.weibo.datasys.common.HDFSFileLoader
import com.weibo.datasys.pipeline.MLRunnable

import org.apache.spark.ml.classification.{LogisticRegression, LogisticRegressionModel}
import org.apache.spark.ml.evaluation.BinaryClassificationEvaluator
import org.apache.spark.ml.feature.LabeledPoint
import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.ml.tuning.{ParamGridBuilder, TrainValidationSplit}
import org.apache.spark.mllib.evaluation.BinaryClassificationMetrics
import org.apache.spark.sql.Row
import org.apache.spark.sql.SparkSession

object LogisticRegressionWithLBFGS extends MLRunnable {
  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef = {
    import spark.implicits._

    // A missing key throws NoSuchElementException.
    val trainPath = conf("trainPath")
    val testPath = conf("testPath")
    val model_path = conf("modelPath")
    val regParam_list = conf("regParam")
    val elasticNetParam_list = conf("elasticNetParam")

    // Load training data
    val trainData = HDFSFileLoader
                    .loadLibsvmHDFS(spark, trainPath)
                    .map { case point: LabeledPoint => (point.label, Vectors.dense(point.features.toArray)) }
                    .toDF("label", "features")

    val testData = HDFSFileLoader
                    .loadLibsvmHDFS(spark, testPath)
                    .map { case point: LabeledPoint => (point.label, Vectors.dense(point.features.toArray)) }
                    .toDF("label", "features")

    // Tune model using the training data.
    val lr = new LogisticRegression()
    // Removes any explicitly set threshold so the default applies.
    lr.clear(lr.threshold)

    // We can try other values of the regularization parameter and/or of the number of iterations.
    val regParam = regParam_list.split(",").map(x => x.toDouble)
    val elasticNetParam = elasticNetParam_list.split(",").map(x => x.toDouble)

    // fitIntercept adds both true and false, so 3 regParam and 2 elasticNetParam values give 3 x 2
    // x 2 = 12 fitted models.
    val paramGrid = new ParamGridBuilder()
      .addGrid(lr.regParam, regParam)
      .addGrid(lr.fitIntercept)
      .addGrid(lr.elasticNetParam, elasticNetParam)
      .build()

    val trainValidationSplit = new TrainValidationSplit()
      .setEstimator(lr)
      .setEvaluator(new BinaryClassificationEvaluator)
      .setEstimatorParamMaps(paramGrid)
      // 80% of the data will be used for training and the remaining 20% for validation.
      .setTrainRatio(0.8)

    // Run train validation split, and choose the best set of parameters.
    val model = trainValidationSplit.fit(trainData)

    // Make predictions on test data. model is the model with combination of parameters
    // that performed best.
    val predictions = model.transform(testData)
      .select("prediction", "label")
      .map { case row: Row =>
        (row.getDouble(0), row.getDouble(1))
      }.rdd
    val metrics = new BinaryClassificationMetrics(predictions)
    val auROC = metrics.areaUnderROC
    model2file(model.bestModel.asInstanceOf[LogisticRegressionModel], model_path)

    // The evaluator scores each grid point on the 20% held out from the training data, and a
    // larger area is better, so max is the chosen model's score.
    println("\nBest model's AUC on train data: " + model.validationMetrics.max)
    println("\nBest model's AUC on test  data: " + auROC)
    println("\nModel has been saved to local file system: " + model_path+"\n")
    0.asInstanceOf[AnyRef]
  }

  // write model to file
  def model2file(_lrModel: LogisticRegressionModel, _outPath: String): Unit = {
    // Creates or truncates the file on the local file system.
    val writer = new PrintWriter(_outPath, "utf-8")
    var rst = ""

    // Header lines come first, then "w" and one coefficient per line in feature order.
    rst += "solver_type L2R_LR\n"
    rst += s"nr_class ${_lrModel.numClasses}\n"
    rst += "label 0 1\n"
    rst += s"nr_feature ${_lrModel.coefficients.size}\n"
    rst += s"bias ${_lrModel.intercept}\n"

    writer.write(rst)
    rst = ""
    rst += "w \n"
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
