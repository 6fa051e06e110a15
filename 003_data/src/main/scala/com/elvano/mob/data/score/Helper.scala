/*
 * Shared helpers for Spark jobs: a class-named logger, SQL submission that logs the query first,
 * logging of an ML stage's parameters, and conversion of Java maps, including one nested level,
 * into immutable Scala maps.
 */
package com.elvano.mob.data.score

import scala.collection.JavaConverters._

import org.apache.spark.ml.param.Params
import org.apache.spark.sql._
import org.slf4j.LoggerFactory

trait Helper {

  /**
   * getClass gives the class that mixes in this trait, so log lines carry that class's name.
   */
  protected val log = LoggerFactory.getLogger(getClass)

  def submitSQLWithLog(spark: SparkSession, query: String): DataFrame = {
    log.info(s"submitting query: $query")
    spark.sql(query)
  }

  def logModelParameters[T <: Params](model: T): Unit = {
    log.info(s"${model.getClass.getName} parameters:\n${model.explainParams()}\n")
  }

  def wrapJavaMap[K, V](jm: java.util.Map[K, V]): Map[K, V] = {
    jm.asScala.toMap
  }

  def wrapNestedJavaMap[K1, K2, V](jm: java.util.Map[K1, java.util.Map[K2, V]]): Map[K1, Map[K2, V]] = {
    jm.asScala.mapValues(v => wrapJavaMap(v)).toMap
  }
}
