/*
 * Builds Spark SQL UDFs for geohash encoding and neighbour lookup, string reversal, three
 * point-to-point distance measures in meters, and building JSON objects. Each UDF is a def that
 * returns a new anonymous Java UDF instance, ready to register with Spark SQL. The distance UDFs
 * take coordinates as strings and return 2147483647.0 instead of throwing on bad input. The JSON
 * UDFs turn null values into empty strings before serializing, and the two key-adding ones first
 * parse their input with the Scala JSON parser.
 */
package com.elvano.mob.poi

import org.apache.spark.sql.api.java.UDF1
import org.apache.spark.sql.api.java.UDF3
import org.apache.spark.sql.api.java.UDF4
import ch.hsr.geohash.GeoHash
import ch.hsr.geohash.WGS84Point
import ch.hsr.geohash.util.VincentyGeodesy
import scala.util.parsing.json.JSONObject
import org.apache.spark.sql.api.java.UDF7

object PoiUDF {

  /**
   * GeoHash
   */
  def wgs84point2geohashUDF = new UDF3[String, String, String, String] {
    override def call(latitude: String, longitude: String, numberOfCharacters: String): String = {
      // A null or empty coordinate gives SQL null, while a coordinate or precision that fails to
      // parse, or that the geohash library rejects, gives an empty string, so callers can tell the
      // two cases apart.
      if ((latitude == null || latitude.isEmpty()) || (longitude == null || longitude.isEmpty()))
        return null;
      try {
        // The third argument sets the output length, so precision "5" yields a five-character
        // base32 hash.
        return GeoHash.withCharacterPrecision(latitude.toDouble, longitude.toDouble, numberOfCharacters.toInt).toBase32()
      } catch {
        case e: Exception => return "";
      }
    }
  }

  /**
   * 字符串反转
   */
  def toReverse = new UDF1[String, String] {
    override def call(str: String): String = {
      if (str == null) return null
      // Reverses by character, so "wx4g" becomes "g4xw".
      return str.reverse
    }
  }

  /**
   * 经纬度计算距离 (Vincenty公式)
   */
  def getDistanceUDF = new UDF4[String, String, String, String, Double] {
    override def call(lat1: String, lon1: String, lat2: String, lon2: String): Double = {
      try {
        val p1 = new WGS84Point(lat1.toDouble, lon1.toDouble)
        val p2 = new WGS84Point(lat2.toDouble, lon2.toDouble)
        val distanceInMeters = VincentyGeodesy.distanceInMeters(p1, p2)
        return distanceInMeters;
      } catch {
        // A null or non-numeric argument throws inside the try and yields Int.MaxValue instead of
        // failing the query.
        case e: Exception => return Int.MaxValue;
      }
    }
  }

  // 角度转弧度
  private def rad(d: Double): Double = d * Math.PI / 180.0

  def getFastDistanceUDF = new UDF4[String, String, String, String, Double] {
    override def call(lat1: String, lon1: String, lat2: String, lon2: String): Double = {
      try {
        // Haversine formula on a 6371000 m sphere, for example two points one degree of latitude
        // apart give a = 0.017453 rad, b = 0, s = 2·asin(sin(0.0087266)) = 0.017453, and 0.017453
        // × 6371000 ≈ 111195 m.
        val EARTH_RADIUS = 6371000; // 地球半径 (单位m)
        val radLat1 = rad(lat1.toDouble);
        val radLat2 = rad(lat2.toDouble);
        val a = radLat1 - radLat2;
        val b = rad(lon1.toDouble) - rad(lon2.toDouble);
        var s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
      } catch {
        // As in getDistanceUDF, any parse failure returns Int.MaxValue widened to Double.
        case e: Exception => return Int.MaxValue;
      }
    }
  }

  // 百度距离算法用到的函数
  def _getRange(v: Double, a: Double, b: Double): Double = {
    // Clamps v into [a, b], so a latitude of 80 with bounds -74 and 74 becomes 74.
    var res = v;
    if (a != null) res = Math.max(res, a);
    if (b != null) res = Math.min(res, b);
    return res;
  }

  /**
   * Wraps v into [a, b] by adding or subtracting the period b - a, so 190 becomes -170 and -200
   * becomes 160. The endpoints stay as they are, so 180 remains 180.
   */
  def _getLoop(v: Double, a: Double, b: Double): Double = {
    var res = v;
    while (res > b) {
      res -= b - a
    }
    while (res < a) {
      res += b - a
    }
    return res;
  }

  def degreeToRad(degree: Double): Double = {
    return Math.PI * degree / 180;
  }

  def getBaiduDistanceUDF = new UDF4[String, String, String, String, Double] {
    override def call(lat1: String, lon1: String, lat2: String, lon2: String): Double = {
      try {
        var EARTH_RADIUS = 6370996.81 // 地球半径系数  

        // Longitudes are wrapped into [-180, 180] and latitudes clamped to [-74, 74], so points
        // beyond 74° are measured as if they lay at 74°.
        var bdlon1 = _getLoop(lon1.toDouble, -180, 180);
        var bdlat1 = _getRange(lat1.toDouble, -74, 74);
        var bdlon2 = _getLoop(lon2.toDouble, -180, 180);
        var bdlat2 = _getRange(lat2.toDouble, -74, 74);

        // 将角度转为弧度  
        var x1 = degreeToRad(bdlon1); // degreeToRad函数是度转弧度  
        var y1 = degreeToRad(bdlat1);
        var x2 = degreeToRad(bdlon2);
        var y2 = degreeToRad(bdlat2);

        // Spherical law of cosines on a 6370996.81 m radius, so results differ slightly from the
        // other two distance UDFs. Rounding can push the cosine just past ±1, so it is kept within.
        var s = EARTH_RADIUS * Math.acos(Math.max(-1.0, Math.min(1.0, Math.sin(y1) * Math.sin(y2) + Math.cos(y1) * Math.cos(y2) * Math.cos(x2 - x1))));

        return s;
      } catch {
        case e: Exception => return Int.MaxValue;
      }
    }
  }

  /**
   * 获取八个方位的GeoHash
   * 根据经纬度获得的GeoHash值，其周围(包括对角线方向)的GeoHash长度均与其相等
   */
  def getAdjacentUDF = new UDF1[String, Array[String]] {
    override def call(geoHashStr: String): Array[String] = {
      if (geoHashStr == null || geoHashStr.isEmpty()) return null
      // This UDF has no try block, so an exception from parsing the geohash reaches the query,
      // unlike in the distance UDFs.
      val geoHash = GeoHash.fromGeohashString(geoHashStr)
      //邻接的八个方位
      return geoHash.getAdjacent().map { x => x.toBase32() }
    }
  }

  /**
   * Map转JSON
   */
  def map2JSON = new UDF1[Map[String, String], String] {
    override def call(map: Map[String, String]): String = {
      // Both a null map and an empty map give SQL null rather than "{}".
      if (map == null || map.isEmpty) return null;

      //Null值替换为空字符串
      var newMap: Map[String, String] = Map()
      map.foreach { entry =>
        // A null value becomes "". An entry whose key is null is kept only when its value is also
        // null.
        if (entry._1 != null && entry._2 != null) {
          newMap += (entry._1 -> entry._2)
        } else if (entry._2 == null) {
          newMap += (entry._1 -> "")
        }
      }

      // Entry order follows the immutable Map's iteration order, not the input order.
      return new JSONObject(newMap).toString()
    }
  }

  /**
   * JSON增加key-value
   */
  def jsonAddKeyValue = new UDF3[String, String, String, String] {
    override def call(jsonStr: String, key: String, value: String): String = {
      // parseFull returns None for text that is not JSON, and the .get then throws, so invalid
      // input fails the query.
      var jsonObject = scala.util.parsing.json.JSON.parseFull(jsonStr);
      var map: Map[String, String] = jsonObject.get.asInstanceOf[Map[String, String]];
      // Adding a key that already exists replaces its old value.
      map += (key -> value)

      //Null值替换为空字符串
      var newMap: Map[String, String] = Map()
      map.foreach { entry =>
        if (entry._1 != null && entry._2 != null) {
          newMap += (entry._1 -> entry._2)
        } else if (entry._2 == null) {
          newMap += (entry._1 -> "")
        }
      }
      return new JSONObject(newMap).toString()
    }
  }

  /**
   * JSON增加key-value
   */
  def jsonAddKeyValue2 = new UDF7[String, String, String, String, String, String, String, String] {
    override def call(jsonStr: String, key1: String, value1: String, key2: String, value2: String, key3: String, value3: String): String = {
      var jsonObject = scala.util.parsing.json.JSON.parseFull(jsonStr);
      var map: Map[String, String] = jsonObject.get.asInstanceOf[Map[String, String]];
      // The keys are added in order, so if key1 equals key3 the result holds value3.
      map += (key1 -> value1)
      map += (key2 -> value2)
      map += (key3 -> value3)

      //Null值替换为空字符串
      var newMap: Map[String, String] = Map()
      map.foreach { entry =>
        if (entry._1 != null && entry._2 != null) {
          newMap += (entry._1 -> entry._2)
        } else if (entry._2 == null) {
          newMap += (entry._1 -> "")
        }
      }
      // The output is serialized the same way as in map2JSON, after the same null-to-empty-string
      // pass.
      return new JSONObject(newMap).toString()
    }
  }

}
