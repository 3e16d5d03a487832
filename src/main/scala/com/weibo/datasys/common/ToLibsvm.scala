package com.weibo.datasys.common

object ToLibsvm extends Serializable {
  @transient def vec2libsvm(_vec: Array[Double]): String = {
    // Zeros are dropped and indices start at 1: [0.0, 2.5] gives "2:2.5".
    _vec.zipWithIndex.filterNot(_._1 == 0).map{
      case (value, idx) => s"${idx+1}:${value}"
    }.mkString(" ")
  }
}
