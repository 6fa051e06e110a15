/*
 * Checks the SQL that ETLProcess prints from a properties rule set, and the maps
 * ConfigurationManager builds from the same file. In rules, etl.<db>.<table>.<col> keys point a
 * column at a regexp, customized or alter rule; revise, join, filter and udf keys add further
 * pieces. The first test builds Hive source tables, captures main's printed output, checks
 * fragments of the text, and then runs the printed INSERT statements to check the cleaned rows.
 * The second test loads the file directly and checks the derived maps, including a missing file.
 */
package com.elvano.mob.etltool

import java.io.{ByteArrayOutputStream, PrintWriter}

import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ETLProcessTest {

  val rules: String =
    """etl.etl_src.log.device=regexp.device
      |regexp.device=[0-9a-fA-F]{8}
      |revise.device=T,L,B
      |regexp.device.unused=x
      |etl.etl_src.log.phone=regexp.phone
      |regexp.phone=1[0-9]{10}
      |revise.phone=T,N
      |etl.etl_src.log.ts=regexp.ts
      |regexp.ts=^[0-9]{10}$
      |revise.ts=T,TS,N
      |etl.etl_src.log.brand=customized.brand
      |customized.brand=upper(trim(%LEFT_TABLE%.%COL%))
      |etl.etl_src.log.app=alter.app
      |etl.etl_src.flat.app=alter.app
      |alter.app=coalesce(dim.name, %LEFT_TABLE%.%COL%) AS %COL%
      |join.app=LEFT JOIN etl_src.dim dim ON %LEFT_TABLE%.%COL% = dim.id
      |filter.app=%LEFT_TABLE%.%COL% <> ''
      |udf.phone=phone AS 'com.elvano.mob.java.udf.PhoneNumExtract'
      |""".stripMargin

  @Test
  def printsTheCleaningSqlForTablesWithRulesAndTheSqlFillsThePartition(): Unit = {
    var spark = SparkSession.builder().enableHiveSupport().getOrCreate()
    // log's 20240101 partition holds a valid padded device, an all-invalid row, and a row whose
    // app is ''. The 20231231 row must stay out because of the day condition.
    Seq("create database if not exists etl_src", "create database if not exists etl_clean",
      "create table if not exists etl_src.dim (id string, name string)",
      "insert overwrite table etl_src.dim values ('a1', 'news')",
      "create table if not exists etl_src.norules (x string) partitioned by (day string)",
      "create table if not exists etl_src.log (device string, phone string, brand string, ts string, app string) " +
        "partitioned by (day string)",
      """insert overwrite table etl_src.log partition (day='20240101') values
        |(' 0A1B2C3D ', '13800138000', ' huawei', cast(unix_timestamp('2024-01-01 13:05:00') as string), 'a1'),
        |('zz', '12345', 'apple ', 'noon', 'a2'), ('0a1b2c3e', '13900139000', 'mi', '1704067200', '')""".stripMargin,
      "insert overwrite table etl_src.log partition (day='20231231') values ('0a1b2c3f', '', '', '', 'a1')",
      "create table if not exists etl_src.flat (app string)", "insert overwrite table etl_src.flat values ('a1'), ('')"
    ).foreach(spark.sql)
    val file = new java.io.File("etl_rules.properties")
    // The anonymous PrintWriter subclass writes and closes the file in its own initializer.
    new PrintWriter(file) { write(rules); close() }

    val out = new ByteArrayOutputStream()
    // Console.withOut captures whatever main prints to Console, which is where the generated SQL
    // appears.
    Console.withOut(out) {
      // The arguments are the rules path, the day, the target database, and a semicolon-separated
      // table list padded with spaces.
      ETLProcess.main(Array(file.getPath, "20240101", "etl_clean", "etl_src.norules; etl_src.log; etl_src.flat"))
    }
    val printed = out.toString("UTF-8")
    assertTrue(printed.contains("CREATE TEMPORARY FUNCTION phone AS 'com.elvano.mob.java.udf.PhoneNumExtract';"))
    assertTrue(printed.indexOf("ADD JAR") < printed.indexOf("CREATE TEMPORARY FUNCTION"))
    assertFalse(printed.contains("INSERT OVERWRITE TABLE etl_clean.norules"), "a table without rules prints no INSERT")
    // Takes everything from this INSERT to the end of the output. Later lines cut it at the first
    // ';'.
    val insert = printed.substring(printed.indexOf("INSERT OVERWRITE TABLE etl_clean.log"))
    val flat = printed.substring(printed.indexOf("INSERT OVERWRITE TABLE etl_clean.flat"))
    assertTrue(insert.contains(
      "CASE WHEN regexp_extract(trim(log.device), '[0-9a-fA-F]{8}', 0) == '' THEN '' ELSE lower(trim(log.device)) END AS device,"))
    assertTrue(insert.contains(
      "CASE WHEN regexp_extract(trim(log.phone), '1[0-9]{10}', 0) == '' THEN NULL ELSE trim(log.phone) END AS phone,"))
    assertTrue(insert.contains("upper(trim(log.brand)) AS brand,"))
    // %LEFT_TABLE% becomes the table name log and %COL% becomes the column name. The join and
    // filter rules follow FROM, and the day condition comes before the filter.
    assertTrue(insert.contains("coalesce(dim.name, log.app) AS app\nFROM etl_src.log log\n" +
      "LEFT JOIN etl_src.dim dim ON log.app = dim.id\nWHERE log.day='20240101'\nAND log.app <> ''"))

    spark = SparkSession.builder().enableHiveSupport().getOrCreate()
    spark.sql("CREATE TABLE IF NOT EXISTS etl_clean.log LIKE etl_src.log STORED AS orc")
    spark.sql(insert.substring(0, insert.indexOf(';')))
    val rows = spark.sql("select * from etl_clean.log order by brand").collect().map(_.toSeq.mkString("|")).toSeq
    // Rows sort by brand, APPLE before HUAWEI. In the 'zz' row the device becomes '', phone and ts
    // become null, and app a2 has no dim match so it stays. In the valid row ts becomes a
    // timestamp string and a1 maps to news. The app '' row is dropped by the filter.
    assertEquals(Seq("|null|APPLE|null|a2|20240101", "0a1b2c3d|13800138000|HUAWEI|2024-01-01 13:05:00|news|20240101"), rows)

    // a table without partitions: every row, through the filters alone
    spark.sql("CREATE TABLE IF NOT EXISTS etl_clean.flat LIKE etl_src.flat STORED AS orc")
    // With no day partition there is no day condition. The filter drops '' and a1 maps to news.
    spark.sql(flat.substring(0, flat.indexOf(';')))
    assertEquals(Seq("news"), spark.sql("select * from etl_clean.flat").collect().map(_.getString(0)).toSeq)
  }

  @Test
  def configurationKeysNeedTheirPrefixAndDepth(): Unit = {
    val file = new java.io.File("etl_rules.properties")
    new PrintWriter(file) { write(rules); close() }
    ConfigurationManager.init(file.getPath)
    assertEquals("[0-9a-fA-F]{8}", ConfigurationManager.regexpMap("device"))
    // The key regexp.device.unused has one more level than regexp.<col>, so it is not loaded.
    assertFalse(ConfigurationManager.regexpMap.contains("device.unused"))
    assertEquals("regexp.ts", ConfigurationManager.etlruleMap("etl_src.log.ts"))
    // Lists every column configured for the table, including brand and app, which have no revise
    // entry.
    assertEquals(Set("device", "phone", "ts", "brand", "app"), ConfigurationManager.reviseColsMap("etl_src.log").toSet)
    assertEquals("phone AS 'com.elvano.mob.java.udf.PhoneNumExtract'", ConfigurationManager.caseudfMap("phone"))
    assertThrows(classOf[RuntimeException], () => ConfigurationManager.init("no-such-file"))
  }
}
