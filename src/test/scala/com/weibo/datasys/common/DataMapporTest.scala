package com.weibo.datasys.common

import com.weibo.datasys.TestFiles
import com.weibo.datasys.common.ParseConfFiles._
import org.junit.Assert.assertEquals
import org.junit.Test

class DataMapporTest {
  @Test def mapsARowToTheFeatureConfsIds(): Unit = {
    val dcc = loadDataConf(TestFiles.write("mappor.data.conf",
      "demo\n@flag\n@flag@persist\n@gender@bool\n@age@enum@max20\n@score@origin\n@dt@partition\n@gender_age@compound@gender+age\n"))
    // ids 1-3 gender, 4-12 age (0 to 7, _other_), 13-14 score, 15-41 gender_age, as GenFeatureConf writes them
    var id = 0
    def block(header: String, values: Seq[Any]) = ("#" + header) +: (values :+ "_other_").map { v => id += 1; s"$id\t$v" }
    val fmc = loadFeatureConf(TestFiles.write("mappor.feature.conf", (Seq("@flag") ++ block("gender\tbool", 0 to 1) ++
      block("age\tenum\tmax20", 0 to 7) ++ block("score\torigin", Seq(0)) ++
      block("gender_age\tcompound\tgender+age", 0 to 25)).mkString("\n")))
    val idxs = Array("gender" -> 1, "age" -> 2, "score" -> 3)

    assertEquals("2:1.0 9:1.0 13:0.5 29:1.0", DataMappor.SingleLineMappor(dcc, fmc, idxs, "1\tm\t5\t0.5".split("\t")))
    // An unknown gender and an age past the enum's values fall into the _other_ ids; \N is 0.
    assertEquals("3:1.0 12:1.0 41:1.0", DataMappor.SingleLineMappor(dcc, fmc, idxs, "1\t\\N\t30\t\\N".split("\t")))
  }
}
