/*
 * Writes a two-feature feature.conf and a model with four weights. It then checks that
 * FeatureWeightsCheck writes one CSV row per sub-feature, ordered by weight with the largest
 * first.
 */
package com.weibo.datasys.etl

import com.weibo.datasys.TestFiles
import org.junit.Assert.assertEquals
import org.junit.Test

class FeatureWeightsCheckTest {
  @Test def writesWeightsLargestFirstAndZeroPastTheLastWeight(): Unit = {
    val featureConf = TestFiles.write("weights.feature.conf",
      "@flag\n#gender\tbool\n1\t0\n2\t1\n3\t_other_\n#score\torigin\n4\t0\n5\t_other_\n")
    val model = TestFiles.write("weights.model",
      "solver_type L2R_LR\nnr_class 2\nlabel 0 1\nnr_feature 4\nbias 0.1\nw \n0.5\n-1.0\n2.0\n0.25")
    val out = TestFiles.path("weights.csv")

    FeatureWeightsCheck.run(null, None, Map("featureConf" -> featureConf, "modelPath" -> model, "featureWeightsPath" -> out))

    // Ids 1 to 4 take the four weights after "w ", while id 5 (score _other_) has none and gets 0,
    // which sorts between 0.25 and -1.0.
    assertEquals(Seq("featureName,featureSubIdx,weight", "gender,_other_,2.0", "gender,0,0.5", "score,0,0.25",
      "score,_other_,0", "gender,1,-1.0"), TestFiles.lines(out))
  }
}
