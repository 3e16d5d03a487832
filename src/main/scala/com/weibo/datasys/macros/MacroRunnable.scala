/*
 * Curried string-to-string transform that takes a value, then an extra parameter.
 */
package com.weibo.datasys.macros

trait MacroRunnable {
  def run(dataValue: String) (additionalParam: String): String
}
