package com.weibo.datasys.common

import com.weibo.datasys.TestFiles
import org.apache.spark.sql.SparkSession
import org.junit.Assert.assertEquals
import org.junit.Test

class DataFilterTest {
  @Test def typesTheColumnsByTheDataConfAndFiltersByTheWhereText(): Unit = {
    val spark = SparkSession.builder().appName("data-filter-test").getOrCreate()
    // The partition and compound lines are no columns of the data files.
    val dataConf = TestFiles.write("filter.data.conf",
      "demo\n@flag\n@flag@persist\n@gender@bool\n@age@enum@max20:20\n@score@origin\n@dt@partition\n@gender_age@compound@gender+age\n")
    TestFiles.write("filter-rows.tsv", "1\tm\t25\t0.5\n0\tf\t\\N\t\\N\n1\t\\N\t30\t2.0\n")

    val rows = DataFilter.dataFilter(spark, TestFiles.path("filter-rows.tsv"), dataConf, "score < 1 AND age < 30")

    assertEquals(Seq(Seq("1", "m", "25", "0.5"), Seq("0", "f", "0", "0.0")), rows.collect().map(_.toSeq).toSeq)

    // An empty last column is kept, in the typed row and in the row given back.
    val tagConf = TestFiles.write("filter-tag.data.conf", "demo\n@flag\n@flag@persist\n@score@origin\n@tag@persist\n")
    TestFiles.write("filter-tag-rows.tsv", "1\t0.5\t\n0\t2.0\tx\n")
    val tagRows = DataFilter.dataFilter(spark, TestFiles.path("filter-tag-rows.tsv"), tagConf, "score < 1")
    assertEquals(Seq(Seq("1", "0.5", "")), tagRows.collect().map(_.toSeq).toSeq)
  }
}
