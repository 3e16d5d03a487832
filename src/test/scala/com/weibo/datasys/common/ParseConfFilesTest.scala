/*
 * Checks that loadDataConf skips every line up to and including the first "@" line, and splits
 * each operation field at its colons into the operation, the max hint and the macro args.
 */
package com.weibo.datasys.common

import com.weibo.datasys.TestFiles
import com.weibo.datasys.common.ConfSpecs.DataConfItem
import org.junit.Assert.assertEquals
import org.junit.Test

class ParseConfFilesTest {
  @Test def dataConfOperationsCarryTheMaxHintAndTheMacroArgs(): Unit = {
    val dcc = ParseConfFiles.loadDataConf(TestFiles.write("parse.data.conf",
      "demo\n@flag\n@age@enum@max20:20\n@clicks@enum@loge:0:x\n@gender@bool\n@gender_age@compound@gender+age\n"))

    assertEquals(Set("age", "clicks", "gender", "gender_age"), dcc.keySet)
    assertEquals(DataConfItem("age", "enum", "max20", "", 20), dcc("age"))
    // "loge:0:x" gives operation loge, max hint 0 and args x.
    assertEquals(DataConfItem("clicks", "enum", "loge", "x", 0), dcc("clicks"))
    // With no operation field, the operation and args are both empty and the hint is 0.
    assertEquals(DataConfItem("gender", "bool", "", "", 0), dcc("gender"))
    assertEquals(DataConfItem("gender_age", "compound", "gender+age", "", 0), dcc("gender_age"))
  }
}
