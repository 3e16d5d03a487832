/*
 * Builds a Hive table with two dt partitions and runs CreateDataConf, which writes the table's
 * data.conf into the working directory. The test then swaps in a hand-edited data.conf and runs
 * GenFeatureConf on one partition, checking the ids and values in the resulting feature.conf.
 * Last, it checks that column_min_max.sh fails on a where clause that names no column and writes
 * no CSV. The data.conf is deleted at the end whether or not the checks pass.
 */
package com.weibo.datasys.etl

import java.io.File
import java.nio.file.Files

import com.weibo.datasys.TestFiles
import com.weibo.datasys.common.ConfSpecs.FeatureHeader
import com.weibo.datasys.common.ParseConfFiles.loadFeatureConf
import org.junit.Assert.{assertEquals, assertFalse, assertNotEquals}
import org.junit.Test

import scala.sys.process._

/** Runs in the project's root with stubs/ on PATH, as the README's start command does. */
class HiveConfTest {
  @Test def createsTheDataConfThenTheFeatureConfFromAHiveTable(): Unit = {
    val rows = TestFiles.write("hive-rows.tsv", "1\tm\t5\t0.5\n0\tf\t7\t1.5\n")
    val otherRows = TestFiles.write("hive-other-rows.tsv", "1\tm\t30\t0.5\n")
    // hive must exit with 0; the second partition holds age 30, so only the where clause passed to
    // GenFeatureConf keeps that age out of the enum.
    assertEquals(0, Seq("hive", "-S", "-e", "DROP TABLE IF EXISTS conf_test; CREATE TABLE conf_test " +
      "(flag INT, gender STRING, age INT, score DOUBLE) PARTITIONED BY (dt STRING) " +
      "ROW FORMAT DELIMITED FIELDS TERMINATED BY '\\t'; " +
      s"LOAD DATA LOCAL INPATH '$rows' INTO TABLE conf_test PARTITION (dt='20261201'); " +
      s"LOAD DATA LOCAL INPATH '$otherRows' INTO TABLE conf_test PARTITION (dt='20261202')").!)
    val dataConf = new File("conf_test.data.conf")
    try {
      // No path is passed, yet the data.conf is read back from the working directory under the
      // table's name.
      CreateDataConf.run(null, None, Map("table" -> "conf_test"))
      assertEquals(Seq("conf_test", "@flag", "@flag@origin", "@gender@origin", "@age@origin", "@score@origin",
        "@dt@partition"), TestFiles.lines(dataConf.getPath))

      // the user's edit
      Files.write(dataConf.toPath, ("conf_test\n@flag\n@flag@persist\n@gender@bool\n@age@enum@max20:10\n" +
        "@score@origin\n@dt@partition\n@gender_age@compound@gender+age\n").getBytes("utf-8"))
      val featureConf = TestFiles.path("conf_test.feature.conf")
      GenFeatureConf.run(null, None, Map("table" -> "conf_test", "dataConf" -> "", "featureConf" -> featureConf,
        "where" -> "dt='20261201'"))

      val fmc = loadFeatureConf(featureConf)
      assertEquals("@flag", TestFiles.lines(featureConf).head)
      assertEquals(Set("gender", "age", "score", "gender_age"), fmc.keySet)
      assertEquals(Seq(1, 2, 3), fmc("gender")._2.map(_._idx).toSeq)
      // The largest age where dt='20261201' is 7, below the max hint: ages 0 to 10, then _other_.
      assertEquals(FeatureHeader("age", "enum", "max20"), fmc("age")._1)
      assertEquals((0 to 10).map(_.toString) :+ "_other_", fmc("age")._2.map(_._info).toSeq)
      // Ids run on across features: gender takes 1 to 3, age takes 4 to 15, and score takes 16 and
      // 17.
      assertEquals(Seq(16, 17), fmc("score")._2.map(_._idx).toSeq)
      // gender (3) crossed with age (12): 0 to 34, then _other_, one id per crossed value
      assertEquals(18 to 53, fmc("gender_age")._2.map(_._idx).toSeq)

      // The script must exit with a nonzero code when the where clause names an unknown column.
      assertNotEquals(0, Seq("sh", "column_min_max.sh", "conf_test", dataConf.getPath, "no_such_column = 1").!)
      assertFalse(new File("column_min_max.csv").exists)
    } finally dataConf.delete()
  }
}
