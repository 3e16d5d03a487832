package com.weibo.datasys.macros

object Log10 extends MacroRunnable {
  /**
    * macro process functions
    * @param  input String data
    * @return       String data process after
    **/
  override def run(input: String) (additionalParam: String): String = {
    val result = math.log10(input.toDouble)
    return result.toString
  }
}
