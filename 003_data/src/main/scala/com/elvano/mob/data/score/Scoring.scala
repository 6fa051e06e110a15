/*
 * Scores rows with saved logistic regression models and writes the results into one day and title
 * partition of a table. run registers the preSQL result as a view and picks a labeled or plain
 * strategy. For each model property it builds input, applies thresholds and transforms, then
 * unions all predictions. The strategy reshapes them into a temp view that finalInsertClause
 * reads.
 */
package com.elvano.mob.data.score

import com.elvano.mob.data.{ModelInfo, ModelProperty}
import org.apache.spark.ml.classification.LogisticRegressionModel
import org.apache.spark.sql.SparkSession

class Scoring(spark: SparkSession, modelInfo: ModelInfo, day: String, preSQL: String) extends Helper with Serializable {

  protected val outputTableName = modelInfo.outputTableName

  protected val title = modelInfo.title

  /**
   * A title t gives result_t_rdd_tmp, the name both run and the insert use.
   */
  protected val tempTableName = s"result_${title}_rdd_tmp"

  protected val vectorLength = modelInfo.vectorLength

  protected val featureCols = Array("device", "label", "features")

  def run(): Unit = {

    submitSQLWithLog(spark, preSQL).createOrReplaceTempView(modelInfo.preTableName)

    val scoreStrategy = if (modelInfo._hasLabel) new LabeledScoreStrategy(spark) else new PlainScoreStrategy(spark)

    val predictions = modelInfo.beautifyProp.map(property => {

      val preDF = scoreStrategy.generatePreDF(property.preQuery, modelInfo.vectorLength)

      val model = LogisticRegressionModel.load(property.modelPath)

      // Thresholds are set before transform because the model applies them while computing
      // predictions.
      loadParameters(model, property)

      logModelParameters(model)

      model.transform(preDF)
    }).reduce(_ union _)

    // A labeled model's rows also carry the label, so its default names have four columns.
    val defaultCols = if (modelInfo._hasLabel) Array("device", "label", "prediction", "probability") else Array("device", "prediction", "probability")
    scoreStrategy.generateScoreDF(predictions, modelInfo.predictionCols.getOrElse(defaultCols))
      .createOrReplaceTempView(tempTableName)

    submitSQLWithLog(spark, finalInsertClause)

  }

  def loadParameters(model: LogisticRegressionModel, property: ModelProperty): Unit = {

    property.thresholds match {
      case Some(thresholds) => {

        // several comma-separated values are per-class thresholds, a single value is the binary threshold
        val classThresholds = thresholds.split(",")

        // "0.2,0.5,0.3" sets three per-class thresholds, while "0.6" sets the binary threshold; a
        // non-numeric part throws NumberFormatException.
        if (classThresholds.length > 1) {
          model.setThresholds(classThresholds.map(_.toDouble))

        }
        else {
          model.setThreshold(thresholds.toDouble)

        }
      }
      case _ =>
    }
  }

  /**
   * afterPrediction and afterProbability are SQL expressions over the temp view's columns, and the
   * raw columns are used when they are absent.
   */
  def finalInsertClause() =
    s"""
       |insert overwrite table ${outputTableName} partition (day=${day}, kind='${title}')
       |select
       |    device,
       |    (${modelInfo.afterPrediction.getOrElse("prediction")}) as prediction,
       |    (${modelInfo.afterProbability.getOrElse("probability")}) as probability
       |from ${tempTableName}
      """.stripMargin



}
