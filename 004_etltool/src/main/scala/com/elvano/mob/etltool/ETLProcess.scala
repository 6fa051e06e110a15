/*
 * Generates Hive SQL that copies a day's partition of each given table, or the whole table when it
 * has no partition column, into a same-named table in a target database, and prints it instead of
 * running it. main loads the configuration, prints jar and temporary-function statements when udf
 * rules exist, then calls process for each table. process reads the source columns, types and
 * partition column through Spark and splices FunctionString text into one INSERT OVERWRITE
 * statement.
 */
package com.elvano.mob.etltool

import org.apache.log4j.{ Level, Logger }
import org.apache.spark.SparkConf
import org.apache.spark.sql.SparkSession

object ETLProcess {

  def process(spark: SparkSession, tableNameFull: String, processDay: String, targetDB: String, hiveAttrStr: String) {
    // tableNameFull must be db.table; the bare table name serves as the target table's name and as
    // the source alias used in the where clause.
    val tableName = tableNameFull.split("\\.")(1)
    val allCols = FunctionString.getAllCols(spark, tableNameFull)
    val colDatatypes = spark.table(tableNameFull).dtypes.toMap
    val partitionColStr = FunctionString.getPartitionCol(spark, tableNameFull)
    // The partition column is left out of the select list because the static PARTITION clause
    // supplies its value.
    val otherCols: Seq[String] = allCols.diff(Seq(partitionColStr))
    val targetTable = s"$targetDB.$tableName"
    val createTableSql =
      s"""CREATE TABLE IF NOT EXISTS $targetTable LIKE $tableNameFull STORED AS orc;"""
    println(createTableSql)
    // A null hiveAttrStr, meaning no fifth argument, selects these default settings; any given
    // string is printed unchanged instead.
    val hiveAttrSql = if (hiveAttrStr == null) {
      s"""
         |set hive.merge.mapfiles=true;
         |set hive.merge.mapredfiles=true;
         |set hive.merge.size.per.task=125000000;
         |set hive.merge.smallfiles.avgsize=16000000;
         |set hive.exec.parallel=true;
         |set hive.exec.parallel.thread.number=10;
         |set hive.auto.convert.join=true;
         |set hive.map.aggr=true;
       """.stripMargin
    } else {
      hiveAttrStr
    }
    println(hiveAttrSql)
    val partitionClause = if (partitionColStr.nonEmpty) {
      // With partition column dt and day 20180501 this gives PARTITION (dt='20180501').
      s"PARTITION ($partitionColStr='$processDay')"
    } else {
      ""
    }
    // Without a partition column the filters still follow a condition.
    val whereClause = if (partitionColStr.nonEmpty) {
      s"$tableName.$partitionColStr='$processDay'"
    } else {
      "true"
    }
    val reviseSql =
      s"""
         |INSERT OVERWRITE TABLE $targetTable $partitionClause
         |SELECT
         |${FunctionString.getSelectColsStr(tableNameFull, otherCols)}
         |FROM $tableNameFull $tableName
         |${FunctionString.getJoinColStr(tableNameFull, otherCols)}
         |WHERE $whereClause
         |${FunctionString.getWhereFilterStr(tableNameFull, otherCols, colDatatypes)}
         |;
       """.stripMargin
    println(reviseSql)
  }

  def main(args: Array[String]): Unit = {

    Logger.getLogger("org").setLevel(Level.ERROR)

    val conf = new SparkConf().setAppName("MobDI ETL Clean Processing")
    val spark = SparkSession.builder().config(conf).enableHiveSupport().getOrCreate()

    // 约定使用Array接收参数，具体参数如下
    // 第一个参数：配置文件名称（含路径，例如：/tmp/mobdi_re_ds.cfg）
    // 第二个参数：当前处理日期（例如：20180501）
    // 第三个参数：ETL结果数据插入的目标数据库
    // 第四个参数：待处理的表列表，表名全称即带上数据库名，并以分号分隔（例如：rp_mobdi_app.rp_device_location_3monthly;rp_mobdi_app.rp_device_location_3monthly）
    // 第五个参数：（可选参数）用于设置Hive执行属性，不传则使用默认设置，如果要使用需先传其它参数（如果不传初始配置文件，随便给第一个参数附个值即可）
    if (args.length < 4) {
      throw new RuntimeException("参数错误！\n\tUsage: <配置文件> <处理日期> <目标数据库> <处理表列表>")
    }

    val configFile = args(0)
    val processDay = args(1)
    val targetDB = args(2)
    // E.g. "a.t1; b.t2" gives Seq("a.t1", "b.t2").
    val processTablesSeq = args(3).split(";").map(_.trim).toSeq
    val hiveAttrStr = if (args.length >= 5) { args(4).trim } else { null }

    // The configuration must be loaded before any map is read below or inside process.
    ConfigurationManager.init(configFile)
    if (ConfigurationManager.caseudfMap.nonEmpty) {
      println(s"ADD JAR hdfs://datacluster.example/dmgroup/dba/commmon/udf/hive_udf_mobdi_security-1.0.jar;")
      println(
        s"""
           |ADD JAR hdfs://datacluster.example/dmgroup/dba/commmon/udf/udf-manager-0.0.7-SNAPSHOT-jar-with-dependencies.jar;
         """.stripMargin)
    }
    // Each udf value is printed whole after CREATE TEMPORARY FUNCTION, so it must hold the full
    // function definition; the key is not used.
    ConfigurationManager.caseudfMap.foreach(udf => {
      println(s"CREATE TEMPORARY FUNCTION ${udf._2};")
    })

    // A failure on one table is reported on stderr, so that the remaining tables are still processed.
    processTablesSeq.foreach(s => try {
      process(spark, s, processDay, targetDB, hiveAttrStr)
    } catch {
      case e: Exception => Console.err.println(s"$s skipped: $e")
    })

    spark.stop()
  }
}
