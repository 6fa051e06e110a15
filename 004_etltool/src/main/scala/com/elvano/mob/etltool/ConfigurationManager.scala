/*
 * Loads one properties file into a shared Properties object and sorts its keys by prefix into
 * public rule maps that other code reads after init. init must run first: it loads the file, then
 * calls generateMaps to fill the maps and group the etl column rules by database and table. The
 * getters read raw values directly from the loaded properties, so they reach any key, including
 * keys no map takes.
 */
package com.elvano.mob.etltool

import java.io.FileInputStream
import java.util.Properties
import java.util.Enumeration

object ConfigurationManager {

    //Properties 对象包含了对配置文件的访问
  private[this] val prop = new Properties()

  /**
   * Each prefix map is keyed by the text after the prefix, e.g. regexp.phone=X gives
   * regexpMap("phone") -> X; these vars only grow, so calling generateMaps again adds to what is
   * already there.
   */
  var regexpMap: Map[String, String] = Map()
  var reviseMap: Map[String, String] = Map()
  var customizedMap: Map[String, String] = Map()
  var casejoinMap: Map[String, String] = Map()
  var caseudfMap: Map[String, String] = Map()
  var filterMap: Map[String, String] = Map()
  var etlruleMap: Map[String, String] = Map()
  var reviseColsMap: Map[String, Seq[String]] = Map()
  var alterMap: Map[String, String] = Map()

  /**
    * 加载指定路径的配置文件，并生成各类规则映射
    */
  def init(filePath: String) = {
    // Any failure, whether opening the file, loading it or building the maps, is rethrown wrapped
    // in one RuntimeException.
    try {
      val in = new FileInputStream(filePath)
      try prop.load(in) finally in.close()
      generateMaps()
    } catch {
      case e: Exception =>
        throw new RuntimeException("ConfigurationManager error.", e)
    }
  }

  def generateMaps() = {
    var names: Enumeration[_] = prop.propertyNames()
    var ele: String = null
    while (names.hasMoreElements()) {
      ele = names.nextElement().toString
      // These prefixes take only keys with exactly one dot, so regexp.a.b is skipped; etl keys
      // instead need more segments and keep everything after etl., e.g. etl.db.tbl.col becomes
      // db.tbl.col.
      if (ele.startsWith("regexp.") && (ele.split("\\.").length == 2)) {
        regexpMap += (ele.split("\\.")(1) -> getString(ele))
      } else if (ele.startsWith("revise.") && (ele.split("\\.").length == 2)) {
        reviseMap += (ele.split("\\.")(1) -> getString(ele))
      } else if (ele.startsWith("customized.") && (ele.split("\\.").length == 2)) {
        customizedMap += (ele.split("\\.")(1) -> getString(ele))
      } else if (ele.startsWith("join.") && (ele.split("\\.").length == 2)) {
        casejoinMap += (ele.split("\\.")(1) -> getString(ele))
      } else if (ele.startsWith("udf.") && (ele.split("\\.").length == 2)) {
        caseudfMap += (ele.split("\\.")(1) -> getString(ele))
      } else if (ele.startsWith("filter.") && (ele.split("\\.").length == 2)) {
        filterMap += (ele.split("\\.")(1) -> getString(ele))
      } else if (ele.startsWith("etl.") && (ele.split("\\.").length > 2)) {
        etlruleMap += (ele.substring(4) -> getString(ele))
      } else if (ele.startsWith("alter.") && (ele.split("\\.").length == 2)) {
        alterMap += (ele.split("\\.")(1) -> getString(ele))
      }
    }

    // 按 库名.表名 汇总需要处理的列
    etlruleMap.foreach(entry => {
      val databaseName = entry._1.split("\\.")(0)
      val tableName = entry._1.split("\\.")(1)
      val colName = entry._1.split("\\.")(2)
      val key = databaseName + "." + tableName
      if (reviseColsMap.contains(key)) {
        var valueSeq = reviseColsMap(key)
        reviseColsMap += (key -> valueSeq.union(Seq(colName)))
      } else {
        reviseColsMap += (key -> Seq(colName))
      }
    })
  }

  /**
    * 获取指定 key 对应的 value
    */
  def getString: String => String = {
    prop.getProperty(_)
  }

  def getInt: String => Int = {
    getString(_).toInt
  }

  def getBoolean: String => Boolean = {
    getString(_).toBoolean
  }

  def getLong: String => Long = {
    getString(_).toLong
  }

}
