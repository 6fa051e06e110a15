/*
 * Runs SubmitScore end to end on a Hive-enabled Spark session, and also tests the QC checks and
 * the SQL built by the feature query classes. setUp trains and saves a logistic regression model,
 * creates the score_out table partitioned by day and kind, and writes two pre-score tables. The
 * scoring test then calls SubmitScore.main four times, each with a different title, and reads each
 * run back from its kind partition through scores. Later assertions compare against the plain
 * run's values, so the calls must stay in this order.
 */
package com.elvano.mob.data

import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class SubmitScoreTest {

  /**
   * A def rather than a val, so each use asks getOrCreate and gets the session that is already
   * active.
   */
  def spark: SparkSession = SparkSession.builder().enableHiveSupport().getOrCreate()

  /** Trains on feature 0 deciding the label, saves the model and fills the pre-score tables. */
  private def setUp(): String = {
    val s = spark
    import s.implicits._
    // Even i gives label 1.0 and feature 0 = 0.5, odd i gives label 0.0 and feature 0 = -0.5, so
    // feature 0 alone separates the classes. Feature 1 cycles through 0.0, 0.2, …, 0.8 whatever
    // the label is.
    val training = (0 until 40).map(i => (if (i % 2 == 0) 1.0 else 0.0, Vectors.dense(i % 2 * -1.0 + 0.5, i % 5 / 5.0)))
      .toDF("label", "features")
    // bin/run's README example scores with this model too
    val path = new java.io.File("example-model").getAbsolutePath
    // overwrite() lets the test run again over a model left at the same path.
    new LogisticRegression().fit(training).write.overwrite().save(path)
    s.sql("create table if not exists score_out (device string, prediction double, probability double) " +
      "partitioned by (day string, kind string)")
    // Rows hold a device, then index and value arrays for sparse features. d1 sets feature 0 to
    // 1.0, on the label-1 side. d2 sets feature 0 to -1.0 and also feature 1 to 0.4.
    Seq(("d1", Seq(0), Seq(1.0)), ("d2", Seq(0, 1), Seq(-1.0, 0.4))).toDF("device", "index", "value")
      .write.mode("overwrite").saveAsTable("pre_plain")
    // The same layout with a label column after device. d1 has the same vector as in pre_plain,
    // which is what makes the later comparisons possible.
    Seq(("d1", 1.0, Seq(0), Seq(1.0)), ("d2", 0.0, Seq(0), Seq(-1.0))).toDF("device", "label", "index", "value")
      .write.mode("overwrite").saveAsTable("pre_labeled")
    path
  }

  /**
   * Maps each device in one kind partition of day 20240101 to its (prediction, probability). If a
   * device appears twice, toMap keeps the last row.
   */
  private def scores(kind: String): Map[String, (Double, Double)] =
    spark.sql(s"select device, prediction, probability from score_out where day='20240101' and kind='$kind'")
      .collect().map(r => r.getString(0) -> (r.getDouble(1), r.getDouble(2))).toMap

  @Test
  def scoresPlainAndLabeledModelsIntoTheDayAndKindPartition(): Unit = {
    val path = setUp()
    // The arguments are the day, an empty string, the JSON config and the pre-score source. Here
    // the source is a bare table name; the labeled run passes a full SELECT instead.
    SubmitScore.main(Array("20240101", "",
      s"""{"title": "plain", "modelProperties": [{"modelPath": "$path"}], "outputTableName": "score_out",
         | "vectorLength": 2}""".stripMargin, "pre_plain"))
    val plain = scores("plain")
    assertEquals(1.0, plain("d1")._1)
    assertEquals(0.0, plain("d2")._1)
    assertTrue(plain("d1")._2 > 0.5 && plain("d2")._2 > 0.5, "probability of the predicted class")

    // afterPrediction multiplies prediction by 10, so d1's 1.0 becomes 10.0 and d2's 0.0 stays
    // 0.0. afterProbability rounds to one decimal place.
    SubmitScore.main(Array("20240101", "",
      s"""{"title": "labeled", "modelProperties": [{"modelPath": "$path", "thresholds": "0.5,0.5"}],
         | "outputTableName": "score_out", "vectorLength": 2, "hasLabel": true,
         | "predictionCols": ["device", "label", "prediction", "probability"],
         | "afterPrediction": "prediction * 10", "afterProbability": "round(probability, 1)"}""".stripMargin,
      "select * from pre_labeled"))
    val labeled = scores("labeled")
    assertEquals(Set("d1", "d2"), labeled.keySet)
    assertEquals(10.0, labeled("d1")._1)
    assertEquals(0.0, labeled("d2")._1)
    // d1 has the same features as in the plain run, so its probability is the plain run's value
    // rounded to one decimal.
    assertEquals(math.round(plain("d1")._2 * 10) / 10.0, labeled("d1")._2)
    // without predictionCols a labeled model takes the label column into its default names
    SubmitScore.main(Array("20240101", "", s"""{"title": "labeled_default", "modelProperties": [{"modelPath": "$path"}],
         | "outputTableName": "score_out", "vectorLength": 2, "hasLabel": true}""".stripMargin, "pre_labeled"))
    assertEquals(plain("d1"), scores("labeled_default")("d1"))

    // one value is the binary threshold: 1.0 leaves nothing predicted as 1
    SubmitScore.main(Array("20240101", "",
      s"""{"title": "strict", "modelProperties": [{"modelPath": "$path", "thresholds": "1.0"}],
         | "outputTableName": "score_out", "vectorLength": 2}""".stripMargin, "pre_plain"))
    // d1 predicted 1 in the plain run, but here it comes out as 0.0.
    assertEquals(0.0, scores("strict")("d1")._1)
  }

  @Test
  def qcChecksValuesAndTablesBothWays(): Unit = {
    // With per 0.45 and bias 0.1, the value 0.5 is expected to pass and 0.7 to fail.
    assertTrue(QC.checkValueBias(Map("a" -> 0.5), Map("a" -> Map("per" -> 0.45, "bias" -> 0.1))))
    assertFalse(QC.checkValueBias(Map("a" -> 0.7), Map("a" -> Map("per" -> 0.45, "bias" -> 0.1))))
    spark.sql("select * from values (1), (2) as t(x)").createOrReplaceTempView("qc_two")
    spark.sql("select * from values (2), (1) as t(x)").createOrReplaceTempView("qc_same")
    spark.sql("select * from values (1) as t(x)").createOrReplaceTempView("qc_one")
    assertTrue(QC.checkTableIdentity(spark, "qc_two", "qc_same"))
    assertFalse(QC.checkTableIdentity(spark, "qc_two", "qc_one"))
    assertFalse(QC.checkTableIdentity(spark, "qc_one", "qc_two"))
    spark.sql("select * from values (1), (1), (2) as t(x)").createOrReplaceTempView("qc_twice")
    assertFalse(QC.checkTableIdentity(spark, "qc_twice", "qc_two"), "a duplicate row counts")
  }

  @Test
  def featureQueriesSelectTheDayWithTheirRulesAndFilters(): Unit = {
    spark.sql("select * from values ('d1', 1, 2.0D, '20240101'), ('d1', 7, 1.0D, '20240101'), ('d2', 1, 5.0D, '20231231') " +
      "as t(device, index, cnt, day)").createOrReplaceTempView("feat_common")
    // The day filter drops d2 and the index < 5 filter drops index 7. That leaves d1 at index 1,
    // with cnt 2.0 doubled to 4.0.
    val common = spark.sql(CommonFeatures("feat_common", None, Some("cnt * 2"), Some("index < 5"), None).query("'20240101'"))
      .collect().map(r => (r.getString(0), r.getInt(1), r.getDouble(2)))
    assertArrayEquals(Array[AnyRef](("d1", 1, 4.0)), common.toArray[AnyRef])

    spark.sql("select * from values ('d1', '20240101'), ('d3', '20240101'), ('d2', '20231231') as t(device, day)")
      .createOrReplaceTempView("feat_source")
    spark.sql("select * from values ('d1', 3), ('d1', 9) as t(id, tag)").createOrReplaceTempView("feat_tags")
    // The source is joined to tags on device=id and filtered with tag > 5, which keeps d1's tag 9
    // with 1.0 and drops tag 3. d3 has no tag and comes back with nulls. d2 is excluded by its
    // day.
    val self = spark.sql(SelfFeatures("feat_source", "feat_tags", "device=id", Some("tag"), None, Some("tag > 5"), None)
      .query("'20240101'")).collect().map(r => (r.getString(0), r.get(1), r.get(2))).toSet
    assertEquals(Set(("d1", 9, 1.0), ("d3", null, null)), self)
  }
}
