/*
 * Builds device, label and sparse-feature rows from a query, and cuts predictions down to each
 * row's predicted-class probability.
 */
package com.elvano.mob.data.score

import org.apache.spark.ml.linalg._
import org.apache.spark.sql._

class LabeledScoreStrategy(spark: SparkSession) extends ScoreStrategy(spark) with Serializable {
  import spark.implicits._

  /**
   * Query columns are read by position: device string, label double, then index and value arrays.
   */
  def generatePreDF(preSQL: String, vectorLength: Int): DataFrame = {
    spark.sql(preSQL).map { r =>
      (r.getString(0), r.getDouble(1), getFeatures(r, vectorLength, 2, 3))
    }.toDF("device", "label", "features")
  }

  def generateScoreDF(predictions: DataFrame, predictionCols: Array[String]): DataFrame = {
    // The fourth value is the column-3 vector's entry at the column-2 prediction, e.g. prediction
    // 1.0 picks element 1.
    predictions.select(predictionCols(0), predictionCols.tail: _*).map { r =>
      (r.getString(0), r.getDouble(1), r.getDouble(2), r.getAs[Vector](3)(r.getDouble(2).toInt))
    }.toDF(predictionCols: _*)
  }
}
