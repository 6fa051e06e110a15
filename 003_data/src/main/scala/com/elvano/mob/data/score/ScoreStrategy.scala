package com.elvano.mob.data.score

import org.apache.spark.ml.linalg._
import org.apache.spark.mllib.linalg.{ Vectors => OldVectors }
import org.apache.spark.sql._

abstract class ScoreStrategy(spark: SparkSession) extends Serializable {
  import spark.implicits._

  /**
   * Index column indexCol and value column valueCol must match in length, with indices below
   * vectorLength; toSparse drops zeros.
   */
  def getFeatures(r: Row, vectorLength: Int, indexCol: Int, valueCol: Int): Vector = {
    Vectors.dense(OldVectors.sparse(vectorLength, r.getAs[Seq[Int]](indexCol).toArray, r.getAs[Seq[Double]](valueCol).toArray).toArray).toSparse
  }

  def generatePreDF(preSQL: String, vectorLength: Int): DataFrame

  def generateScoreDF(predictions: DataFrame, predictionCols: Array[String]): DataFrame
}
