/*
 * Entry point that takes the XML config path and an optional range. Any other argument count
 * prints usage and exits with status 1 before runJob.
 */
package com.weibo.datasys.pipeline

object Runner {
  def main(args: Array[String]): Unit = {
    var xmlFile = ""
    var pipelineRange = ""
    if (args.length == 1) {
      println("Warning: No pipeline range specified, \nall processes in *.xml pipeline config file will be executed!\n")
      xmlFile = args(0)
    }
    else if (args.length == 2) {
      xmlFile = args(0)
      pipelineRange = args(1)
    }
    else {
      println("Usage: <pipeline.xml> [pipeline range]")
      System.exit(1)
    }

    Framework.runJob(xmlFile, pipelineRange)
  }
}
