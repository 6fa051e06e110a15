/*
 * Spark job that attaches the nearest matching POI to each location row. It reads a JSON config
 * from the first argument and loads location rows through the configured SQL. It loads POIs of the
 * configured types, keys both sides by a reversed geohash cell computed with precision argument
 * '6', and joins rows that share a cell. For each location row and POI type it keeps the closest
 * POI within the configured distance and overwrites an ORC table with the result. Temp views are
 * built in order (LBS_TABLE, optional BSSID_JOINED_TABLE, POI_TABLE, LBS_GEOHASH_TABLE), and each
 * later query reads the earlier ones by name.
 */
package com.elvano.mob.poi

import com.elvano.mob.poi.PoiStrUtil.{seq2strForm1, seq2strForm2, seq2strForm4}
import org.apache.log4j.{Level, Logger}
import org.apache.spark.SparkConf
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.types.{ArrayType, DoubleType, StringType}

import scala.util.parsing.json.JSON

/*
 POI生成
 */

object PoiExport {

  /**
   * Only a Some holding a Map matches, so a missing config key (None) or a non-object value fails
   * here with a MatchError.
   */
  def regJson(json: Option[Any]) = json match {
    case Some(map: Map[String, Any]) => map
  }

  /**
   * Used to reverse quoted blacklist entries so they compare directly with reversed geohash
   * values.
   */
  def reverseStr(str: String): String = { str.reverse }

  def main(args: Array[String]) {
    Logger.getLogger("org").setLevel(Level.ERROR)

    // The first argument must look like a JSON object, and the check runs before any Spark session
    // is created.
    if (args.length <= 0 || !args(0).startsWith("{")) {
      throw new RuntimeException("入参为null")
    }

    println(args(0))
    println("ver:1.0_20180817")

    val geohash6Blacklist = "s00001"

    // Each entry is quoted and reversed as a whole, e.g. "s00001" becomes "'10000s'", giving a SQL
    // list for the HAVING NOT IN clause.
    val geohash6BlacklistReverse =
      geohash6Blacklist
        .split(",")
        .map((s: String) => reverseStr("'" + s + "'"))
        .mkString(",")

    // A second argument equal to BD09 in any case selects the Baidu distance UDF; no second
    // argument or any other value selects the default one.
    val isBD09 = if (args.length == 2 && args(1).toUpperCase().equals("BD09")) {
      true
    } else {
      false
    }

    val conf = new SparkConf().setAppName("MobDI PoiExport")
    val spark = SparkSession.builder().config(conf).getOrCreate()

    // Raw line breaks are not allowed inside JSON strings, so they are replaced by spaces, which
    // lets multi-line SQL in lbsSql parse.
    val jsonObject = JSON.parseFull(args(0).replaceAll("\n|\t|\r", " "))
    // The cast is unchecked because of type erasure; nested objects are still Maps and are
    // unwrapped again through get and regJson.
    val rootLevel = regJson(jsonObject).asInstanceOf[Map[String, String]]

    //1.基础
    val poiTable = rootLevel("poiTable").toString
    val poiFields = rootLevel("poiFields").toString
    val lbsSql = rootLevel("lbsSql").toString
    val outputTable = rootLevel("targetTable").toString

    //2.判断条件
    val poiCondition: Option[Any] = rootLevel.get("poiCondition")
    val poiConditionLevel = regJson(poiCondition).asInstanceOf[Map[String, String]]

    // Inserted verbatim into every IN (...) clause, so it must already be a SQL value list such as
    // 1,2.
    val poiType = poiConditionLevel("type").toString

    //3.展示字段1
    val poiCalFields: Option[Any] = rootLevel.get("poiCalFields")
    val poiCalFieldsLevel: Map[String, String] = regJson(poiCalFields).asInstanceOf[Map[String, String]]

    val distance: Option[Any] = poiCalFieldsLevel.get("distance")
    val distanceLevel: Map[String, String] = regJson(distance).asInstanceOf[Map[String, String]]
    // Inserted as text to the right of < in the final query, so it must be a numeric literal in
    // the unit getDistance returns.
    val distanceRange = distanceLevel("distanceRange").toString

    // register udfs
    spark.udf.register("toReverse", PoiUDF.toReverse, StringType)
    spark.udf.register("wgs84point2geohashUDF", PoiUDF.wgs84point2geohashUDF, StringType)
    spark.udf.register("getAdjacent", PoiUDF.getAdjacentUDF, ArrayType(StringType))
    if (isBD09) {
      spark.udf.register("getDistance", PoiUDF.getBaiduDistanceUDF, DoubleType)
    } else {
      spark.udf.register("getDistance", PoiUDF.getDistanceUDF, DoubleType)
    }
    spark.udf.register("map2JSON", PoiUDF.map2JSON, StringType)

    spark.udf.register("jsonAddKeyValue", PoiUDF.jsonAddKeyValue, StringType)
    spark.udf.register("jsonAddKeyValue2", PoiUDF.jsonAddKeyValue2, StringType)

    // For example "name, lat ,lon" becomes Seq("name","lat","lon"), and these names are spliced
    // into every POI SELECT.
    val poiBaseColsSeq = poiFields.split(",").map(_.trim()).toSeq

    val lbsDF = spark.sql(lbsSql) // lbs info dataframe

    // Rows with empty coordinates are dropped from the view, but lbsColsSeq comes from lbsDF,
    // whose columns are identical.
    lbsDF
      .where("lat IS NOT NULL AND lon IS NOT NULL AND lat <>'' AND lon <> ''")
      .createOrReplaceTempView("LBS_TABLE")
    // the columns of lbs table
    val lbsColsSeq = lbsDF.columns.toSeq

    if (poiBaseColsSeq.isEmpty || !poiBaseColsSeq.contains("lat") || !poiBaseColsSeq.contains("lon")) {
      throw new RuntimeException("poi 字段不完整：缺少 lat 或 lon")
    }

    if (lbsColsSeq.isEmpty || !lbsColsSeq.contains("lat") || !lbsColsSeq.contains("lon")) {
      throw new RuntimeException("lbs 字段不完整：缺少 lat 或 lon")
    }

    //TODO 0.针对有bssid字段的,如果bssid匹配上则直接用匹配上的经纬度作为POI
    var usingBssidFlag = false
    // The bssid shortcut runs only when both the location query and the POI fields expose a bssid
    // column.
    if (lbsColsSeq.contains("bssid") && poiBaseColsSeq.contains("bssid")) {
      usingBssidFlag = true
      val poiBssidSql = s"""
             |SELECT bssid
             |FROM $poiTable
             |WHERE type in ($poiType)
             |AND bssid IS NOT NULL AND bssid <> ''
             |GROUP BY bssid
       """.stripMargin
      val poiBssidDF = spark.sql(poiBssidSql)
      poiBssidDF.createOrReplaceTempView("POI_BSSID_TABLE")

      // The semi join keeps location rows whose bssid occurs among POIs. The left join then
      // attaches those POIs with distance 0.0, so they win the final ranking. The output column
      // order (location columns, type, distince, poiInfo) must match the geohash branch for the
      // UNION ALL.
      val bssidJoinSql = s"""
              |SELECT
              |${seq2strForm2(lbsColsSeq, "LBS_TABLE_WITH_SAME_BSSID")}, type, distince,
              |jsonAddKeyValue(attribute, 'distince', CAST(distince AS STRING)) AS poiInfo
              |FROM (
              |  SELECT * FROM LBS_TABLE
              |  LEFT SEMI JOIN POI_BSSID_TABLE
              |  ON (LBS_TABLE.bssid=POI_BSSID_TABLE.bssid)
              |) LBS_TABLE_WITH_SAME_BSSID
              |LEFT JOIN (
              |  SELECT
              |  ${seq2strForm1(poiBaseColsSeq.diff(Seq("lat", "lon")))},
              |  attribute,
              |  0.0 as distince
              |  FROM $poiTable
              |  WHERE type IN ($poiType)
              |) POI_TABLE
              |ON (LBS_TABLE_WITH_SAME_BSSID.bssid=POI_TABLE.bssid)
       """.stripMargin
      println(bssidJoinSql)
      val bssidJoinDF = spark.sql(bssidJoinSql)
      bssidJoinDF.createOrReplaceTempView("BSSID_JOINED_TABLE")
    }

    //TODO 1.处理POI数据：将POI围了一圈的附近的poi都列出来
    val poiSql = s"""
            |SELECT
            |${seq2strForm1(poiBaseColsSeq)}, attribute, reversedGeohash
            |FROM (
            |  SELECT
            |  ${seq2strForm1(poiBaseColsSeq)},
            |  attribute,
            |  toReverse(wgs84point2geohashUDF(lat, lon, '6')) as reversedGeohash
            |  FROM $poiTable
            |  WHERE type IN ($poiType)
            |  AND lat IS NOT NULL AND lon IS NOT NULL
            |  AND lat <>'' AND lon <> ''
            |
            |  UNION ALL
            |
            |  SELECT
            |  ${seq2strForm1(poiBaseColsSeq)},
            |  attribute,
            |  toReverse(geohash) as reversedGeohash
            |  FROM (
            |    SELECT
            |    ${seq2strForm1(poiBaseColsSeq)},
            |    attribute,
            |    explode(getAdjacent(wgs84point2geohashUDF(lat, lon, '6'))) as geohash
            |    FROM $poiTable
            |    WHERE type IN ($poiType)
            |    AND lat IS NOT NULL AND lon IS NOT NULL
            |    AND lat <>'' AND lon <> ''
            |  ) t1
            |) t2
            |GROUP BY ${seq2strForm1(poiBaseColsSeq)}, attribute, reversedGeohash
            |HAVING reversedGeohash <> '' and reversedGeohash not in ($geohash6BlacklistReverse)
       """.stripMargin

    println(poiSql)

    val poiDF = spark.sql(poiSql) // poi Info DataFrame
    poiDF.createOrReplaceTempView("POI_TABLE")

    //TODO 2.处理LBS数据:生成geohash6然后用semi join过滤LBS数据
    val geohashDF =
      // Distinct cells that hold at least one POI after expansion.
      spark.sql("SELECT reversedGeohash FROM POI_TABLE WHERE reversedGeohash <> '' GROUP BY reversedGeohash")

    val lbsWithGeohashSql = s"""
             |select
             |LBS_TABLE.*,
             |toReverse(wgs84point2geohashUDF(lat,lon,'6')) as reversedGeohash
             |from LBS_TABLE
             |WHERE toReverse(wgs84point2geohashUDF(lat,lon,'6')) <> ''
       """.stripMargin
    val lbsWithGeohashDF = spark.sql(lbsWithGeohashSql)

    // The left semi join prunes location rows whose cell has no POI before the costly distance
    // join.
    lbsWithGeohashDF
      .join(geohashDF, Seq("reversedGeohash"), "leftsemi")
      .createOrReplaceTempView("LBS_GEOHASH_TABLE")

    //TODO 3.将LBS info和POI info通过geohash join起来
    spark.sql(s"""CREATE TABLE IF NOT EXISTS $outputTable (${seq2strForm4(lbsColsSeq.union(Seq("poi_type", "distince", "poiInfo")))}) STORED AS orc""")

    // Rows joined on the same cell are filtered by distance < distanceRange. row_number,
    // partitioned by all location columns plus type and ordered by distince, keeps one POI per
    // group. For example, POIs of one type at 12.5 and 40.0 with range 50 leave only the 12.5 row;
    // equal distances pick an arbitrary row.
    val resSql = s"""
           |INSERT OVERWRITE TABLE $outputTable
           |SELECT
           |${seq2strForm1(lbsColsSeq)}, type as poi_type, distince, poiInfo
           |FROM (
           |  SELECT
           |  ${seq2strForm1(lbsColsSeq)}, type, distince, poiInfo,
           |  row_number() over (PARTITION BY ${seq2strForm1(lbsColsSeq)}, type ORDER BY distince) rank
           |  FROM (
           |    SELECT
           |    ${seq2strForm1(lbsColsSeq)}, type, distince,
           |    jsonAddKeyValue2(attribute, 'name',  CAST(name AS STRING) , 'poi_type',  CAST(type AS STRING), 'distince',  CAST(distince AS STRING) ) AS poiInfo
           |    FROM (
           |      SELECT
           |      ${seq2strForm2(lbsColsSeq, "LBS_GEOHASH_TABLE")},
           |      POI_TABLE.name AS name, POI_TABLE.type AS type, POI_TABLE.attribute AS attribute,
           |      round(getDistance(LBS_GEOHASH_TABLE.lat, LBS_GEOHASH_TABLE.lon, POI_TABLE.lat, POI_TABLE.lon), 2) as distince
           |      FROM LBS_GEOHASH_TABLE
           |      INNER JOIN POI_TABLE ON (LBS_GEOHASH_TABLE.reversedGeohash=POI_TABLE.reversedGeohash)
           |      WHERE getDistance(LBS_GEOHASH_TABLE.lat, LBS_GEOHASH_TABLE.lon, POI_TABLE.lat, POI_TABLE.lon) < ${distanceRange}
           |    ) GEOHASH_JOINED_TABLE
           |    ${if (usingBssidFlag == true) "UNION ALL SELECT * FROM BSSID_JOINED_TABLE" else ""}
           |  ) UNIONED_TABLE
           |) RANKED_TABLE
           |WHERE rank=1
       """.stripMargin

    println(resSql)

    if (isBD09) {
      println("使用 BD09 距离算法")
    } else {
      println("使用 Vincenty 距离算法")
    }

    // The insert runs the whole chain of views.
    spark.sql(resSql)
    println("FINISHED SUCCESSFULLY")

    // The session is stopped only after the insert returns; an exception earlier skips this call.
    spark.stop()
  }

}
