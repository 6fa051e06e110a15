/*
 * Tests PoiExport and the PoiUDF and PoiStrUtil helpers. args builds the JSON config: the POI
 * table and fields, the device query, the output table, a type condition that allows only metro,
 * cafe and bank, and a 500 distance range. The first test places POIs and devices around a
 * geohash6 cell border. It checks the nearest POI of each type within range, the bssid match, the
 * bd09 distance mode and rejected configs. The second test pins each distance, geohash, JSON and
 * string helper to fixed values.
 */
package com.elvano.mob.poi

import ch.hsr.geohash.GeoHash
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PoiExportTest {

  def spark: SparkSession = SparkSession.builder().enableHiveSupport().getOrCreate()

  def args(poiFields: String): String =
    s"""{"poiTable": "poi_src", "poiFields": "$poiFields",
       | "lbsSql": "select device, lat, lon, bssid from lbs_src", "targetTable": "lbs_poi",
       | "poiCondition": {"type": "'metro', 'cafe', 'bank'"},
       | "poiCalFields": {"distance": {"distanceRange": "500"}}}""".stripMargin

  /** (device, poi_type) -> (distance, poiInfo) */
  def results(): Map[(String, String), (Double, String)] =
    // The output column is named distince, and it holds the distance as a string.
    spark.sql("select device, poi_type, distince, poiInfo from lbs_poi").collect()
      .map(r => (r.getString(0), r.getString(1)) -> (r.getString(2).toDouble, r.getString(3))).toMap

  @Test
  def keepsTheNearestPoiOfEachTypeWithinRange(): Unit = {
    // a point just north of a geohash6 cell and a bank just south of its border
    val border = GeoHash.withCharacterPrecision(31.2, 121.45, 6).getBoundingBox.getMaxLat
    // The third metro is roughly 1.8 km from d1, beyond 500. The school is not one of the allowed
    // types. The bssid cafe is far away but shares bssid b1 with d1.
    spark.sql(
      s"""select * from values
         |('31.2304', '121.4737', 'near metro', 'metro', '{"line": "1"}', ''),
         |('31.2330', '121.4760', 'farther metro', 'metro', '{"line": "2"}', ''),
         |('31.2400', '121.4900', 'out of range', 'metro', '{"line": "3"}', ''),
         |('31.2310', '121.4740', 'near cafe', 'cafe', '{}', ''),
         |('39.9000', '116.4000', 'bssid cafe', 'cafe', '{}', 'b1'),
         |('${border - 0.0001}', '121.45', 'border bank', 'bank', '{}', ''),
         |('31.2305', '121.4738', 'school', 'school', '{}', '')
         |as t(lat, lon, name, type, attribute, bssid)""".stripMargin).write.mode("overwrite").saveAsTable("poi_src")
    spark.sql(s"select * from values ('d1', '31.2306', '121.4739', 'b1'), ('d2', '${border + 0.0001}', '121.45', ''), " +
      "('d3', '', '121.45', '') as t(device, lat, lon, bssid)").write.mode("overwrite").saveAsTable("lbs_src")

    PoiExport.main(Array(args("lat, lon, name, type, bssid")))
    val vincenty = results()
    assertEquals(Set(("d1", "metro"), ("d1", "cafe"), ("d2", "bank")), vincenty.keySet)
    assertTrue(vincenty(("d1", "metro"))._2.contains("\"name\" : \"near metro\""))
    // The bssid cafe ranks ahead of the nearby cafe at distance 0.0, and its poiInfo holds only
    // that distance.
    assertEquals((0.0, """{"distince" : "0.0"}"""), vincenty(("d1", "cafe")), "the bssid match ranks first")
    assertTrue(vincenty(("d2", "bank"))._1 < 30, "found across the cell border")
    val expected = PoiUDF.getDistanceUDF.call("31.2306", "121.4739", "31.2304", "121.4737")
    // Exported distances are rounded to two decimals.
    assertEquals(Math.round(expected * 100) / 100.0, vincenty(("d1", "metro"))._1)

    // The extra argument bd09 switches the distance to getBaiduDistanceUDF, which gives a
    // different value for the same pair of points.
    PoiExport.main(Array(args("lat, lon, name, type, bssid"), "bd09"))
    val baidu = results()(("d1", "metro"))._1
    val expectedBaidu = PoiUDF.getBaiduDistanceUDF.call("31.2306", "121.4739", "31.2304", "121.4737")
    assertEquals(Math.round(expectedBaidu * 100) / 100.0, baidu)
    assertNotEquals(vincenty(("d1", "metro"))._1, baidu)

    // A field list without lat is rejected, and so is an argument that is not JSON.
    assertThrows(classOf[RuntimeException], () => PoiExport.main(Array(args("lon, name, type"))))
    assertThrows(classOf[RuntimeException], () => PoiExport.main(Array("poi_src")))
  }

  @Test
  def distancesAndGeohashFunctions(): Unit = {
    // one degree of latitude at the equator
    assertEquals(110574.389, PoiUDF.getDistanceUDF.call("0", "0", "1", "0"), 0.01)
    assertEquals(111194.93, PoiUDF.getFastDistanceUDF.call("0", "0", "1", "0"), 0.01)
    assertEquals(111194.87, PoiUDF.getBaiduDistanceUDF.call("0", "0", "1", "0"), 0.01)
    // across the 180th meridian, and with latitudes clamped to 74 degrees
    assertEquals(PoiUDF.getBaiduDistanceUDF.call("0", "179.5", "0", "180.5"), PoiUDF.getBaiduDistanceUDF.call("0", "-179.5", "0", "179.5"), 1e-6)
    // Latitude 80 is clamped to 74, so the distance is zero.
    assertEquals(0.0, PoiUDF.getBaiduDistanceUDF.call("80", "10", "74", "10"), 1e-6)
    // the same point, whose cosine rounds to just over 1
    assertEquals(0.0, PoiUDF.getBaiduDistanceUDF.call("1.4098", "27.778", "1.4098", "27.778"))
    // A null coordinate gives Int.MaxValue as a double, not an exception.
    assertEquals(2147483647.0, PoiUDF.getDistanceUDF.call(null, "0", "1", "0"))

    assertEquals("wtw3sj", PoiUDF.wgs84point2geohashUDF.call("31.2304", "121.4737", "6"))
    // An empty latitude gives null, while an unparsable one gives "".
    assertNull(PoiUDF.wgs84point2geohashUDF.call("", "121.4737", "6"))
    assertEquals("", PoiUDF.wgs84point2geohashUDF.call("x", "121.4737", "6"))
    val adjacent = PoiUDF.getAdjacentUDF.call("wtw3sj")
    // Expects eight distinct neighbours, all six characters long and none equal to the cell
    // itself.
    assertEquals(8, adjacent.distinct.length)
    assertTrue(adjacent.forall(h => h.length == 6 && h != "wtw3sj"))
    assertEquals("jsw", PoiUDF.toReverse.call("wsj"))

    // A null value is written as "", and output uses " : " between key and value.
    assertEquals("""{"a" : "1", "b" : ""}""", PoiUDF.jsonAddKeyValue.call("""{"a": "1"}""", "b", null))
    assertEquals("""{"a" : "", "b" : "1"}""", PoiUDF.map2JSON.call(Map("a" -> null, "b" -> "1")))
    // An empty map gives null, not "{}".
    assertNull(PoiUDF.map2JSON.call(Map()))
    assertEquals("a, b", PoiStrUtil.seq2strForm1(Seq("a", "b")))
    assertEquals("t.a AS a, t.b AS b", PoiStrUtil.seq2strForm2(Seq("a", "b"), "t"))
    assertEquals("a STRING, b STRING", PoiStrUtil.seq2strForm4(Seq("a", "b")))
  }
}
