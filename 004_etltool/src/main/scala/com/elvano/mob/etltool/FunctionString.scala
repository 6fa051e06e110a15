/*
 * Builds Spark SQL text for an ETL query from per-column rules looked up through
 * ConfigurationManager. For each listed column of a table, the key "etl.<db.table>.<col>" names a
 * rule such as "regexp.x", whose second segment selects templates for select expressions, join
 * clauses or filter lines. Templates get %COL% replaced by the column and %LEFT_TABLE% by the
 * unqualified table name. getColEtlStr nests rule-code functions around a column and guards them
 * with a regexp match. The Spark helpers return a table's column names and its partition column.
 */
package com.elvano.mob.etltool

import org.apache.spark.sql._
object FunctionString {
  private[this] def toTrim(str: String) = "trim(" + str + ")"
  private[this] def toLower(str: String) = "lower(" + str + ")"
  private[this] def toUpper(str: String) = "upper(" + str + ")"
  private[this] def toRound(str: String, length: Int) = "round(" + str + ", " + length + ")"
  private[this] def toUnixtimestamp(str: String) = "unix_timestamp(" + str + ")"
  private[this] def toTimestamp(str: String) = "from_unixtime(" + str + ", 'yyyy-MM-dd HH:mm:ss')"
  private[this] def toDatestamp(str: String) = "from_unixtime(" + str + ", 'yyyy-MM-dd')"
  private[this] def toSimpledate(str: String) = "from_unixtime(" + str + ", 'yyyyMMdd')"
  private[this] def castString2Integer(str: String) = "CAST(" + str + " AS INTEGER)"
  private[this] def castInteger2String(str: String) = "CAST(" + str + " AS STRING)"
  private[this] def castString2Boolean(str: String) = "CAST(" + str + " AS BOOLEAN)"

  // Wraps the column expression in SQL functions, one per rule code, in rule order
  private[this] def getFuncStr(col: String, rules: Seq[String]): String = {
    // The first code wraps innermost, so rules Seq("T", "L") on "a.x" give "lower(trim(a.x))";
    // unknown codes such as "B" or "N" leave the expression unchanged.
    var res = col
    for (rule <- rules) {
      rule match {
        case "T" => res = toTrim(res)
        case "L" => res = toLower(res)
        case "U" => res = toUpper(res)
        case "UT" => res = toUnixtimestamp(res)
        case "TS" => res = toTimestamp(res)
        case "DD" => res = toDatestamp(res)
        case "SD" => res = toSimpledate(res)
        case "CSI" => res = castString2Integer(res)
        case "CIS" => res = castInteger2String(res)
        case "CSB" => res = castString2Boolean(res)
        case "R1" => res = toRound(res, 1)
        case "R2" => res = toRound(res, 2)
        case "R3" => res = toRound(res, 3)
        case "R4" => res = toRound(res, 4)
        case "R5" => res = toRound(res, 5)
        case "R6" => res = toRound(res, 6)
        case "R7" => res = toRound(res, 7)
        case "R8" => res = toRound(res, 8)
        case _ =>
      }
    }
    res
  }

  /**
   * The pattern is placed between single quotes as given, and group 0 returns the whole match of
   * the trimmed column.
   */
  def getRegexpExtract(col: String, regexpRule: String): String = {
    "regexp_extract(trim(" + col + "), '" + regexpRule + "', 0)"
  }

  /**
   * "B" is checked before "N", so with both, a failed match yields '' rather than NULL. The rule
   * functions wrap the raw column, not the extracted text: with rules T,B and pattern \d+ on
   * "t.c", the result is "CASE WHEN regexp_extract(trim(t.c), '\d+', 0) == '' THEN '' ELSE
   * trim(t.c) END". With neither code, only the extraction is returned.
   */
  def getColEtlStr(col: String, colRegexpStr: String, etlRule: Seq[String]): String = {
    var res = ""
    val funcStr = getFuncStr(col, etlRule)
    if (etlRule.contains("B")) {
      res = "CASE WHEN " + getRegexpExtract(col, colRegexpStr) + " == '' THEN '' ELSE " + funcStr + " END"
    } else if (etlRule.contains("N")) {
      res = "CASE WHEN " + getRegexpExtract(col, colRegexpStr) + " == '' THEN NULL ELSE " + funcStr + " END"
    } else {
      res = getRegexpExtract(col, colRegexpStr)
    }
    res
  }

  /**
   * Names come from the table's schema, in schema order.
   */
  def getAllCols(sparkSession: SparkSession, tableName: String): Seq[String] = {
    sparkSession.table(tableName).columns.toSeq
  }

  /**
   * Takes the first row of SHOW PARTITIONS, so "p=1" yields "p". Any failure, such as an
   * unpartitioned table or no rows for head(), returns "".
   */
  def getPartitionCol(sparkSession: SparkSession, tableName: String): String = {
    var partitionCol = ""
    try {
      val show_partition = s"show partitions $tableName"
      val partitions = sparkSession.sql(show_partition).head().getString(0)
      partitionCol = partitions.split("=")(0)
    } catch {
      case e: Exception =>
    }
    partitionCol
  }

  /**
   * tableNameFull must hold a dot, since index 1 of the split is read. Each column adds one item
   * ending in ",\n", and the last two characters are cut at the end.
   */
  def getSelectColsStr(tableNameFull: String, otherCols: Seq[String]): String = {
    val tableName = tableNameFull.split("\\.")(1)
    val need2ReviseCols = ConfigurationManager.reviseColsMap(tableNameFull)
    val sb = new StringBuilder
    for (col <- otherCols) {
      if (need2ReviseCols.contains(col)) {
        val etlRule = ConfigurationManager.getString("etl." + tableNameFull + "." + col)
        val ruleCol = etlRule.split("\\.")(1)
        if (etlRule.startsWith("regexp.") && ConfigurationManager.regexpMap.contains(ruleCol) && ConfigurationManager.reviseMap.contains(ruleCol)) {
          val regexp = ConfigurationManager.getString("regexp." + ruleCol)
          val revise = ConfigurationManager.getString("revise." + ruleCol)
          sb.append(getColEtlStr(tableName + "." + col, regexp, revise.split(",").map(_.trim).toSeq)).append(" AS ").append(col).append(",\n")
        } else if (etlRule.startsWith("customized.") && ConfigurationManager.customizedMap.contains(ruleCol)) {
          // The alphanumeric replaceAll binds looser than +, so " AS col" is appended before the
          // placeholders are replaced.
          val sqlStr = ConfigurationManager.getString("customized." + ruleCol) + " AS " + col replaceAll("%COL%", col) replaceAll("%LEFT_TABLE%", tableName)
          sb.append(sqlStr).append(",\n")
        } else if (etlRule.startsWith("alter.") && ConfigurationManager.alterMap.contains(ruleCol)) {
          // Unlike the customized branch, no alias is added, so the configured text supplies its
          // own.
          val sqlStr = s"${ConfigurationManager.getString("alter." + ruleCol)}" replaceAll ("%COL%", col) replaceAll ("%LEFT_TABLE%", tableName)
          sb.append(sqlStr).append(",\n")
        } else {
          // A column with a rule that matches no branch falls back to the plain qualified column.
          sb.append(tableName + "." + col).append(",\n")
        }
      } else {
        sb.append(tableName + "." + col).append(",\n")
      }
    }
    (if (sb.nonEmpty) sb.substring(0, sb.length - 2) else "")
  }

  /**
   * Emits one configured join clause per line for columns whose casejoinMap entry is non-null and
   * non-empty, then drops the final newline; other columns add nothing.
   */
  def getJoinColStr(tableNameFull: String, otherCols: Seq[String]): String = {
    val tableName = tableNameFull.split("\\.")(1)
    val need2ReviseCols = ConfigurationManager.reviseColsMap(tableNameFull)
    val sb = new StringBuilder
    for (col <- otherCols) {
      if (need2ReviseCols.contains(col)) {
        val etlRule = ConfigurationManager.getString("etl." + tableNameFull + "." + col)
        val ruleCol = etlRule.split("\\.")(1)
        if (ConfigurationManager.casejoinMap.contains(ruleCol) && ConfigurationManager.casejoinMap(ruleCol) != null && ConfigurationManager.casejoinMap(ruleCol).nonEmpty) {
          sb.append(s"${ConfigurationManager.getString("join." + ruleCol)}" replaceAll ("%COL%", col) replaceAll ("%LEFT_TABLE%", tableName)).append("\n")
        }
      }
    }
    (if (sb.nonEmpty) sb.substring(0, sb.length - 1) else "")
  }

  /**
   * Each filter line starts with "AND " so it can follow an existing WHERE condition, and the
   * trailing newline is kept.
   */
  def getWhereFilterStr(tableNameFull: String, otherCols: Seq[String], colDatatypes: Map[String, String]): String = {
    val tableName = tableNameFull.split("\\.")(1)
    val need2ReviseCols = ConfigurationManager.reviseColsMap(tableNameFull)
    val sb = new StringBuilder
    for (col <- otherCols) {
      if (need2ReviseCols.contains(col)) {
        val etlRule = ConfigurationManager.getString("etl." + tableNameFull + "." + col)
        val ruleCol = etlRule.split("\\.")(1)
        if (ConfigurationManager.filterMap.contains(ruleCol) && ConfigurationManager.filterMap(ruleCol) != null && ConfigurationManager.filterMap(ruleCol).nonEmpty) {
          sb.append("AND " + s"${ConfigurationManager.getString("filter." + ruleCol)}" replaceAll ("%COL%", col) replaceAll ("%LEFT_TABLE%", tableName)).append("\n")
        }
      }
    }
    sb.toString()
  }
}
