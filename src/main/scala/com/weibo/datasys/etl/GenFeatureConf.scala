/*
 * Generates a feature configuration file for one table. An external shell script first writes
 * column_min_max.csv with one "column,min,max" row per column. A first pass over that CSV writes a
 * value file per column under feature_conf_dir/<table>/, chosen by the column's category in the
 * data conf. A second pass writes the label line and globally numbered feature ids, reading the
 * enum and compound value files back, and then deletes the CSV. The value files must exist before
 * the second pass, and compound elements must be written earlier in the first.
 */
package com.weibo.datasys.etl

import java.io.{File, FileWriter}

import com.weibo.datasys.macros.MacroRunnable
import com.weibo.datasys.common.ParseConfFiles
import com.weibo.datasys.pipeline.MLRunnable
import org.apache.spark.sql.SparkSession

import scala.io.Source
import scala.reflect.runtime.{universe => ru}
import scala.sys.process._

object  GenFeatureConf extends MLRunnable {

  override def run(spark: SparkSession, input: AnyRef, conf: Map[String, String]): AnyRef = {
    val table = conf("table")
    // An empty setting falls back to "<table>.data.conf"; conf(...) throws if the key itself is
    // absent.
    val dataConf = if(conf("dataConf") == "") table + ".data.conf" else conf("dataConf")
    val featureConf = if(conf("featureConf") == "") table + ".feature.conf" else conf("featureConf")
    val wherePred = conf("where")
    // The script's exit status is discarded; only the CSV check below decides whether to continue.
    Seq("sh", "column_min_max.sh", table, dataConf, wherePred).!

    // Takes the first line starting with "@" as the label; head throws NoSuchElementException when
    // there is none.
    val label_token = Source.fromFile(dataConf).getLines.toArray.filter(_.startsWith("@")).head
    val inferredLabelType = label_token match {
      case label if label.contains("flag") => "flag"
      case label if label.contains("repeat") => "repeat"
      case label if label.contains("manual") => "manual"
      case _ => "n/a"
    }

    val dataConfObject = ParseConfFiles.loadDataConf(dataConf)
    val tmpFile = new File("column_min_max.csv")
    // Stops the whole JVM with status 1 when the CSV is missing or zero bytes long.
    if (!tmpFile.exists() || tmpFile.length() < 1) {
      println(s"GenFeatureConf Failed! Reason: $tmpFile is empty or does not exists!\n")
      System.exit(1)
    }

    // one value file per column under feature_conf_dir/<table>/
    Source.fromFile(tmpFile).getLines.foreach { line =>
      // Splits on bare commas with no quoting, so a column name containing a comma would shift min
      // and max.
      val fields = line.split(",")
      val column = fields(0)
      val minimum = fields(1)
      val maximum = fields(2)
      val colWriter = new FileWriter(s"feature_conf_dir/$table/$column", false)
      // Option.get throws if a CSV column has no entry in the data conf.
      dataConfObject.get(column).get._category match {
        case "bool" =>
          colWriter.write("0")
          colWriter.write("\n")
          colWriter.write("1")
        case "origin" =>
          colWriter.write("0")
        case "enum" =>
          val min: Double = if (minimum.contains(".")) minimum.toDouble else minimum.toInt
          val max: Double = if (maximum.contains(".")) maximum.toDouble else maximum.toInt
          val featureFormula = dataConfObject.get(column).get._operation
          val featureArgs = dataConfObject.get(column).get._args
          val runtimeMirror: ru.Mirror = ru.runtimeMirror(getClass.getClassLoader)
          // The operation name picks a Scala object by reflection, e.g. "log" resolves to
          // com.weibo.datasys.macros.Log, which must implement MacroRunnable.
          val mathFormula: MacroRunnable = runtimeMirror.reflectModule(runtimeMirror.staticModule("com.weibo.datasys.macros." + featureFormula.capitalize)).instance.asInstanceOf[MacroRunnable]
          // The formula gets the max as a Double string, so "3" arrives as "3.0"; its result is
          // truncated and raised to at least _maxHint.
          val maxIndex = math.max(mathFormula.run(max.toString)(featureArgs).toDouble.toInt, dataConfObject.get(column).get._maxHint)
          var index = 0
          while (index < maxIndex) {
            colWriter.write(index.toString)
            colWriter.write("\n")
            index += 1
          }
          // Indexes run 0..maxIndex inclusive, so maxIndex 3 writes four lines: 0, 1, 2, 3.
          colWriter.write(index.toString)
        case "compound" =>
          val compoundFeatureElems = dataConfObject.get(column).get._operation.split("\\+")
          var compoundFeatureSize = 1
          compoundFeatureElems.map { x =>
            // The element files must already exist, so element columns have to come earlier in the
            // CSV. Each size is its line count plus 1, so 2 and 4 lines give 3*5=15 and indexes
            // 0..13; with the feature conf's _other_ id that is 15 ids, one per crossed value.
            val featureElemSize = Source.fromFile("feature_conf_dir/" + table + "/" + x).getLines().toArray.size + 1
            assert(featureElemSize > 1, s"Statistical file for feature $x is empty!\n")
            compoundFeatureSize *= featureElemSize
          }
          var index = 0
          while (index < compoundFeatureSize - 2) {
            colWriter.write(index.toString)
            colWriter.write("\n")
            index += 1
          }
          colWriter.write(index.toString)
        // The writer was opened without append, so persist and unknown categories leave an empty
        // file.
        case "persist" =>
        case _ =>
      }
      colWriter.close()
    }

    val writer = new FileWriter(featureConf, false)
    // Ids are shared across all columns and increase by one for every value and _other_ line
    // written.
    var featureNum = 1

    //把label写进去
    writer.write(label_token)
    writer.write("\n")

    Source.fromFile(tmpFile).getLines.foreach { line =>
      val fields = line.split(",")
      val column = fields(0)
      val dcObject = dataConfObject.get(column).get
      dcObject._category match {
        case "persist" =>
        // Bool columns take three ids: 0, 1 and _other_.
        case "bool" =>
          writer.write("#")
          writer.write(dcObject._name + "\t")
          writer.write(dcObject._category)
          writer.write("\n")
          writer.write(featureNum + "\t")
          writer.write("0")
          writer.write("\n")
          featureNum += 1
          writer.write(featureNum + "\t")
          writer.write("1")
          writer.write("\n")
          featureNum += 1
          writer.write(featureNum + "\t")
          writer.write("_other_")
          writer.write("\n")
          featureNum += 1
        // Origin columns take two ids: 0 and _other_.
        case "origin" =>
          writer.write("#")
          writer.write(dcObject._name + "\t")
          writer.write(dcObject._category)
          writer.write("\n")
          writer.write(featureNum + "\t")
          writer.write("0")
          writer.write("\n")
          featureNum += 1
          writer.write(featureNum + "\t")
          writer.write("_other_")
          writer.write("\n")
          featureNum += 1
        case "enum" | "compound" =>
          writer.write("#")
          writer.write(dcObject._name + "\t")
          writer.write(dcObject._category + "\t")
          writer.write(dcObject._operation + "\n")
          // Each value line gets the next id, then one more goes to _other_; a four-line file
          // starting at id 5 uses 5..8 and _other_ gets 9.
          Source.fromFile("feature_conf_dir/" + table + "/" + dcObject._name).getLines().foreach { line =>
            writer.write(featureNum + "\t")
            writer.write(line + "\n")
            featureNum +=1
          }
          writer.write(featureNum + "\t")
          writer.write("_other_")
          writer.write("\n")
          featureNum += 1
        case _ =>
      }
    }
    // The CSV is removed through the shell before the output writer is closed.
    s"rm $tmpFile".!

    writer.close()
    println(s"Feature conf file has been saved to: $featureConf!\n")

    // Returns a boxed 0 to satisfy the AnyRef result of MLRunnable.run.
    0.asInstanceOf[AnyRef]
  }

}
