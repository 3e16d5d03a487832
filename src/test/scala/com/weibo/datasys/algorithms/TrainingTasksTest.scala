/*
 * Fits logistic regression, logistic regression with LBFGS and naive Bayes on one 60-row libsvm
 * file, then reads back the model files they write. Each check wants one weight or theta line per
 * feature, and wants feature 1 to point toward label 1.
 */
package com.weibo.datasys.algorithms

import com.weibo.datasys.TestFiles
import org.apache.spark.sql.SparkSession
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

class TrainingTasksTest {
  private val spark = SparkSession.builder().appName("training-test").getOrCreate()

  // Feature 1 follows the label; features 2 and 3 are noise.
  private val data = TestFiles.write("train.libsvm", (0 until 60).map { i =>
    val label = i % 2
    // For label 0, feature 1 lies in 0 to 0.4, and for label 1 in 2.0 to 2.4; for example, i=3
    // gives label 1 and feature 1 of about 2.3.
    s"$label 1:${label * 2 + i % 5 * 0.1} 2:${i % 7 * 0.1 + 0.1} 3:${i % 3 * 0.2 + 0.1}"
  }.mkString("\n"))

  /** The lines after the model file's "w " line: one weight per feature. */
  private def weights(modelPath: String): Seq[Double] =
    TestFiles.lines(modelPath).dropWhile(_ != "w ").drop(1).map(_.toDouble)

  @Test def logisticRegressionWritesTheBestModel(): Unit = {
    val model = TestFiles.path("lr.model")
    // Two regParam values are given, so two fits are tried and only one model file is written.
    LogisticRegression.run(spark, None, Map("inputPath" -> data, "modelPath" -> model, "regParam" -> "0.01,0.1"))
    val w = weights(model)
    assertEquals(3, w.size)
    assertTrue(w.head > 0)
  }

  @Test def logisticRegressionWithLBFGSWritesTheBestModel(): Unit = {
    val model = TestFiles.path("lbfgs.model")
    LogisticRegressionWithLBFGS.run(spark, None, Map("trainPath" -> data, "testPath" -> data,
      "modelPath" -> model, "regParam" -> "0.01", "elasticNetParam" -> "0.0,0.5"))
    val w = weights(model)
    assertEquals(3, w.size)
    assertTrue(w.head > 0)
  }

  @Test def naiveBayesWritesThetaOneLinePerFeature(): Unit = {
    val model = TestFiles.path("nb.model")
    NaiveBayes.run(spark, None, Map("inputPath" -> data, "modelPath" -> model))
    // The three lines after "theta : " are one per feature, and feature 1's second value must
    // exceed its first.
    val theta = TestFiles.lines(model).dropWhile(_ != "theta : ").drop(1).map(_.split(" ").map(_.toDouble))
    assertEquals(3, theta.size)
    assertTrue(theta.head(1) > theta.head(0))
  }
}
