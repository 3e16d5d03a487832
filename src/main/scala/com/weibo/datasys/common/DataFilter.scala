package com.weibo.datasys.common

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.types._
import org.apache.spark.sql.DataFrame

import scala.io.Source

/**
 * RDD过滤工具类
 * Data format: Text, default separator is '\t'.
 */
object DataFilter extends Serializable {
  /**
   * 数据类型转换
   * @param _type data.conf中每一行的数据类型
   */
  @transient def confTypeToStructType(_type: String): DataType = _type match {
    case "enum" => IntegerType
    case "origin" => DoubleType
    case "bool" => StringType
    case _ => StringType
  }

  /**
   * 根据data.conf文件生成原始数据每一列的字段
   * @param dcc_elems data.conf配置文件中的字段行
   */
  @transient def genStructField(dcc_elems: Array[String]): Option[Seq[StructField]] = {
    if (dcc_elems.size < 1) {
      println("Error with data.conf file, check your data.conf file!\n")
      // This exits the JVM, so the None below is never returned.
      System.exit(1)
      None
    } else {
      Some(
        for (elem <- dcc_elems) yield {
          val elemSplits = elem.split('@')
          // The field name is the second "@"-separated part, so a line without "@" throws here.
          // The type is read only when there are 3 or 4 parts.
          val elemName = elemSplits(1)
          val elemType = {
            if (elemSplits.size == 3 || elemSplits.size == 4) {
              confTypeToStructType(elemSplits(2))
            } else {
              StringType
            }
          }
          StructField(elemName, elemType, true)
        }
      )
    }
  }

  /**
   * 数据解析，返回StructType
   * @param _dataConf data.conf配置文件完整路径
   */
  @transient def dataStructParser(_dataConf: String) = {
    val dcc = Source.fromFile(_dataConf).getLines().toArray
    // Field lines start after the first line beginning with "@"; .get throws if there is none.
    // Lines ending in "partition" or containing "compound" are left out of the schema.
    val dcc_elems = dcc.splitAt(dcc.indexOf(dcc.find(_.startsWith("@")).get) + 1)
      ._2.filterNot(x => x.endsWith("partition") || x.contains("compound"))
    val dataStruct = genStructField(dcc_elems).get
    StructType(dataStruct)
  }

  /**
   * 数据转换，将\N转为0
   * @param _name 该数据的字段名
   * @param _value 该数据的值
   */
  @transient def dataCleansing(_name: String, _value: String) = {
    if ("\\N".equals(_value)) "0" else _value
  }

  /**
   * 将数据RDD映射为ROWRDD
   * @param spark SparkSession
   * @param _data 加载的待处理的数据 RDD[String]
   * @param _schema DataFrame的Schema
   * @param fieldDelimiter 分割符
   */
  @transient def rddToRowRDD(
    spark: SparkSession,
    _data: RDD[String],
    _schema: StructType,
    fieldDelimiter: String)
  = {
    val schema_b = spark.sparkContext.broadcast(_schema)
    _data.map { row =>
      val rowSplits = row.split(fieldDelimiter, -1)
      val rowData = for (i <- rowSplits.indices) yield {
        // The schema is indexed by column position. A row with more columns than the schema
        // throws. split takes the delimiter as a regex and keeps trailing empty fields.
        schema_b.value(i).dataType match {
          case StringType => rowSplits(i)
          case BooleanType => rowSplits(i).toBoolean
          case IntegerType => dataCleansing(schema_b.value(i).name, rowSplits(i)).toInt
          case DoubleType => dataCleansing(schema_b.value(i).name, rowSplits(i)).toDouble
          case _ => rowSplits(i)
        }
      }
      Row.fromSeq(rowData)
    }
  }

  /**
   * 获取DataFrame
   * @param spark SparkSession
   * @param dataPath 加载的待处理的数据的路径
   * @param dataConf data.conf完整路径
   * @param fieldDelimiter 分隔符
   */
  @transient private def getDF(
    spark: SparkSession,
    dataPath: String,
    dataConf: String,
    fieldDelimiter: String): Option[DataFrame] = {
    val textRDD = HDFSFileLoader.loadPath(spark, dataPath)
    val dataStruct = dataStructParser(dataConf)
    // Only the first row's width is checked against the schema.
    val rowData = this.rddToRowRDD(spark, textRDD, dataStruct, fieldDelimiter)
    // check data.conf matches data's schema or not
    if (rowData.first.size != dataStruct.size) {
      println("[WARN]data.conf does not match the data schema!\n" +
        "data.conf size: " + dataStruct.size + "\n" +
        "data schema's size: " + rowData.first.size)
      None
    } else {
      Some(spark.sqlContext.createDataFrame(rowData, dataStruct))
    }
  }

  /**
   * 数据过滤，得到一个干净的Array[String]类型的数据
   * @param spark SparkSession
   * @param dataPath 加载的待处理的数据的路径
   * @param dataConf data.conf完整路径
   * @param whereStmt 过滤SQL
   * @param fieldDelimiter 字段分隔符
   */
  @transient def dataFilter(
    spark: SparkSession,
    dataPath: String,
    dataConf: String,
    whereStmt: String,
    fieldDelimiter: String = "\t"): RDD[Array[String]] = {
    import spark.implicits._
    // This throws when the width check fails.
    val df = getDF(spark, dataPath, dataConf, fieldDelimiter).get
    df.createOrReplaceTempView("SPARK_ML_TEMP_TABLE_VIEW")
    val query = "SELECT * FROM SPARK_ML_TEMP_TABLE_VIEW WHERE " + whereStmt
    val dfSelected = spark.sql(query)
    // Rows are joined and re-split on tab, so a value containing a tab yields extra elements.
    dfSelected.map { case row: Row => row.mkString("\t").split("\t", -1) }.rdd
  }

}
