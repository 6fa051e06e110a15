/*
 * Turns a row of a string, a class index and a vector into a tuple holding the vector's entry at
 * that index.
 */
package com.elvano.mob.data.score

import org.apache.spark.ml.linalg.Vector
import org.apache.spark.sql.Row

//noinspection ConvertExpressionToSAM
class ScoreRowMapper(scoring: Scoring) extends Function1[Row, (String, Double, Double)] with Serializable {
  override def apply(r: Row): (String, Double, Double) = {
    (r.getString(0), r.getDouble(1), r.getAs[Vector](2)(r.getDouble(1).toInt))
  }
}
