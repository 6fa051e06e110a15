package com.elvano.mob.data

import org.apache.spark.sql.SparkSession
import org.json4s._
import org.json4s.jackson.JsonMethods._

import com.elvano.mob.data.score.Helper
import com.elvano.mob.data.score.Scoring

object SubmitScore extends Helper {

  // args: day, hive metastore uris, model info as JSON, pre-score SQL or table name
  def main(args: Array[String]): Unit = {
    implicit val formats = DefaultFormats

    val day = args(0)
    val metastoreUris = args(1).trim
    // Extraction throws if the JSON lacks fields that ModelInfo requires.
    val modelInfo = parse(args(2)).extract[ModelInfo]
    // Text holding the word "select" in any case runs as SQL; anything else is treated as a table
    // name for select-all.
    val rawSQL = args(3).trim

    val modelTitle = modelInfo.title.trim

    val spark = SparkSession
      .builder()
      .appName(s"score_$modelTitle")
      .config("hive.metastore.uris", metastoreUris)
      .enableHiveSupport()
      .getOrCreate()

    // TODO: validate SQL or tableName
    val preSQL = ModelProperty.preQuery(rawSQL)

    new Scoring(spark, modelInfo, day, preSQL).run()

    spark.stop()
  }

}
