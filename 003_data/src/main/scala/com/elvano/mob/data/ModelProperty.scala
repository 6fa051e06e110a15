package com.elvano.mob.data

import scala.beans.BeanProperty

case class ModelProperty(private val pre: String, modelPath: String, thresholds: Option[String]) {

  def preQuery(): String = ModelProperty.preQuery(pre)
}
object ModelProperty {

  // pre is either a full query or a table name to select everything from
  def preQuery(pre: String): String = {
    // Any pre holding the word "select", in any case, is used verbatim as a query.
    if (pre.toLowerCase.matches("(?s).*\\bselect\\b.*")) {
      pre
    } else {
      "select * from " + pre
    }
  }
}
case class ModelInfo(title: String, modelProperties: Array[Map[String, String]],
                     outputTableName: String, vectorLength: Int, hasLabel: Option[Boolean] = Some(false),
                     predictionCols: Option[Array[String]] = None,
                     afterPrediction: Option[String], afterProbability: Option[String]) {
  val preTableName: String = title + "_pre"

  def beautifyProp(): Array[ModelProperty] = {
    modelProperties.map {
      case m =>
        // A missing "pre" falls back to title + "_pre"; a missing "modelPath" key throws.
        ModelProperty(m.getOrElse("pre", preTableName), m("modelPath"), m.get("thresholds"))
    }
  }
  def _hasLabel(): Boolean = hasLabel.getOrElse(false)
}

class ModelParams extends Serializable {

  @BeanProperty var outputTableName: String = ""
  @BeanProperty var modelInfo: ModelInfo = _

  override def toString(): String = {
    s"""
       |outputTableName: $outputTableName
       |modelInfo: $modelInfo
     """.stripMargin
  }
}
/**
  *
  * @param tableName 表名
  * @param indexRule index的规则
  * @param cntRule cnt的规则
  * @param indexFilter index的过滤条件
  * @param cntFilter cnt的过滤条件
  */
case class CommonFeatures(tableName: String,
                          indexRule: Option[String],
                          cntRule: Option[String],
                          indexFilter: Option[String],
                          cntFilter: Option[String]){

  /**
   * day is inserted unquoted, so it must already be a valid SQL literal. Each present filter is
   * appended with " and ".
   */
  def query(day: String): String = {
    s"""
       |select
       |    device,
       |    ${indexRule.getOrElse("index")} as index,
       |    ${cntRule.getOrElse("cnt")} as cnt
       |from ${tableName}
       |where day=${day}
       | ${indexFilter.map(f => s" and $f").getOrElse("")}
       | ${cntFilter.map(f => s" and $f").getOrElse("")}
     """.stripMargin
  }
}

case class SelfFeatures(sourceTable: String,
                        featureTable: String,
                        joinFields: String,
                        indexRule: Option[String],
                        cntRule: Option[String],
                        indexFilter: Option[String],
                        cntFilter: Option[String]) {

  /**
   * Left join keeps source devices that have no feature match. Without a cntRule, each feature row
   * counts as 1.0.
   */
  def query(day: String): String = {
    // joinFields must hold "left=right", such as "device=id", which gives d.device=k.id. Limit 2
    // keeps any later "=" in the right side, and input without "=" makes joinKeys(1) throw.
    val joinKeys = joinFields.trim.split("=", 2)
    val joinPart = "d." + joinKeys(0) + "=" + "k." + joinKeys(1)
    s"""
       |
       |select d.device, k.index, k.cnt
       |from $sourceTable as d
       |left join (
       |    select
       |        ${joinKeys(1)},
       |        ${indexRule.getOrElse("index")} as index,
       |        ${cntRule.getOrElse("cast(1.0 as double)")} as cnt
       |    from $featureTable
       |    where true
       |    ${indexFilter.map(f => s" and $f").getOrElse("")}
       |    ${cntFilter.map(f => s" and $f").getOrElse("")}
       |) as k
       |on $joinPart
       |where day=$day
      """.stripMargin
  }
}
