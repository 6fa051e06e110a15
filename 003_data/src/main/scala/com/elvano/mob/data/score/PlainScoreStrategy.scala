package com.elvano.mob.data.score

import org.apache.spark.sql._

class PlainScoreStrategy(spark: SparkSession) extends ScoreStrategy(spark) with Serializable {
  import spark.implicits._

  /**
   * Input columns must be device string, then index and value arrays.
   */
  def generatePreDF(preSQL: String, vectorLength: Int): DataFrame = {
    spark.sql(preSQL).map { r =>
      (r.getString(0), getFeatures(r, vectorLength, 1, 2))
    }.toDF("device", "features")
  }

  def generateScoreDF(predictions: DataFrame, predictionCols: Array[String]): DataFrame = {
    // ScoreRowMapper reads only the row, so it is given no Scoring.
    predictions.select(predictionCols(0), predictionCols.tail: _*).map(new ScoreRowMapper(null)).toDF(predictionCols: _*)
  }
}
