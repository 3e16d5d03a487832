package com.weibo.datasys.macros

object Max20 extends MacroRunnable {
  /**
    * macro process functions
    * @param  input String data
    * @return       String data process after
    **/
  override def run(input: String) (additionalParam: String): String = {
    // Truncates toward zero, then caps: "25.7" gives "20", "7.9" gives "7".
    val result = if (input.toDouble.toInt > 20) "20" else input.toDouble.toInt.toString
    return result.toString
  }
}
