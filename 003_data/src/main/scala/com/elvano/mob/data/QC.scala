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
    val query =
      s"""
         |select * from $actualTableName
         |except
         |select * from $expectedTableName
       """.stripMargin
    // One-way check: rows present only in the expected table still pass.
    spark.sql(query).count() == 0
  }
}
