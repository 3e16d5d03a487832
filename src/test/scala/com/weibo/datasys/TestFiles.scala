package com.weibo.datasys

import java.nio.file.Files

import scala.io.Source

/** Files that the tests write, in one temporary folder. */
object TestFiles {
  private lazy val dir = Files.createTempDirectory("datasys-test")

  def path(name: String): String = dir.resolve(name).toString

  def write(name: String, text: String): String = Files.write(dir.resolve(name), text.getBytes("utf-8")).toString

  def lines(path: String): Seq[String] = Source.fromFile(path).getLines().toList
}
