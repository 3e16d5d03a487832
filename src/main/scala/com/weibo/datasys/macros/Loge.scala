package com.weibo.datasys.macros

object Loge extends MacroRunnable {
  /**
    * macro process functions
    * @param  input String data
    * @return       String data process after
    **/
  override def run(input: String) (additionalParam: String): String = {
    // Natural log: "1" gives "0.0", "0" gives "-Infinity".
    val result = math.log(input.toDouble)
    return result.toString
  }
}
