package com.elvano.mob.data

import org.apache.spark.sql.SparkSession

object QC {
  def checkValueBias[K](actual: Map[K, Double], expected: Map[K, Map[String, Double]]): Boolean = {
    actual.keySet.forall { k =>
      // A key of actual missing from expected, or lacking "per" or "bias", throws instead of
      // returning false.
      val (actualV, expectV, bias) = (actual(k), expected(k)("per").toString.toDouble, expected(k)("bias").toString.toDouble)
      Math.abs(actualV - expectV) <= bias
    }
  }

  def checkTableIdentity(spark: SparkSession, actualTableName: String, expectedTableName: String): Boolean = {
    def query(left: String, right: String) =
      s"""
         |select * from $left
         |except all
         |select * from $right
       """.stripMargin
    // Both ways, counting duplicates: rows present in only one of the two tables, or more often in
    // one than the other, fail the check.
    spark.sql(query(actualTableName, expectedTableName)).count() == 0 &&
      spark.sql(query(expectedTableName, actualTableName)).count() == 0
  }
}
