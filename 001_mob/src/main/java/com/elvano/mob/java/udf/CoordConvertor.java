/*
 * Converts a latitude/longitude pair between the coordinate systems named in the evaluate comment
 * and returns it as "lat,lon" text. evaluate picks one of four paths by the source and destination
 * pair. wgs2gcj adds latitude-dependent offsets built from offset_lat and offset_lon. gcj2bd and
 * bd2gcj apply and remove a small polar nudge plus a fixed shift, and wgs2bd chains wgs2gcj into
 * gcj2bd. Points travel as two-element arrays, and the only shared state is the constants.
 */
package com.elvano.mob.java.udf;

import com.lamfire.logger.Logger;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

@SuppressWarnings("deprecation")
public class CoordConvertor  extends  UDF {


    private static final Logger LOGGER = Logger.getLogger(CoordConvertor.class);

    /**
     * WGS2GCJ02地理坐标系-->国测局坐标系
     * GCJ022BD09国测局坐标系-->百度坐标系
     * WGS2BD09地理坐标系-->百度坐标系
     * BD092GCJ02百度坐标系-->国测局坐标系
     * @param lat
     * @param lon
     * @param sourceType
     * @param destType
     * @return
     */
    public Text evaluate(double lat, double lon, String sourceType, String destType) {


        // Index 0 holds latitude and index 1 longitude, the layout every helper below reads and
        // returns.
        double[] point = new double[2];
        point[0] = lat;
        point[1] = lon;
        double[] result;
        if (sourceType.toLowerCase().equals( "wgs84")
           && destType.toLowerCase().equals("gcj02")) {
            result = wgs2gcj(point);
        } else if (sourceType.toLowerCase().equals( "gcj02")
                && destType.toLowerCase().equals("bd09")) {
            result = gcj2bd(point);
        } else if (sourceType.toLowerCase().equals( "wgs84")
                && destType.toLowerCase().equals("bd09")) {
            result = wgs2bd(point);
        }else if (sourceType.toLowerCase().equals( "bd09")
                && destType.toLowerCase().equals("gcj02")) {
            result = bd2gcj(point);
        }else{
            // Type names are compared case-insensitively, and any other pair, including the
            // reverse of a listed one such as gcj02 to wgs84, is rejected.
            throw new IllegalArgumentException("Oops, please check the input parameters !") ;
        }
        return new Text(result[0]+","+result[1]);

    }

	/*WGS转百度经纬度*/
    private double[] wgs2bd(double[] point) {
        return gcj2bd(wgs2gcj(point));

    }

    final static double M_PI = 3.14159265358979324;

    static final double A = 6378245.0;
    static final double EE = 0.00669342162296594323;

    /**
     * wgs2gcj passes x as longitude minus 105 and y as latitude minus 35. At x = y = 0 every sine
     * and the square root vanish, so this returns -100 and offset_lon returns 300.
     */
    private static double offset_lat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y +0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * M_PI) + 20.0 * Math.sin(2.0 * x * M_PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * M_PI) + 40.0 * Math.sin(y / 3.0 * M_PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * M_PI) + 320 * Math.sin(y * M_PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double offset_lon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * M_PI) + 20.0 * Math.sin(2.0 * x * M_PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * M_PI) + 40.0 * Math.sin(x / 3.0 * M_PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * M_PI) + 300.0 * Math.sin(x / 30.0 * M_PI)) * 2.0 / 3.0;
        return ret;
    }

    /*WGS84转国测局坐标，中国境外的点原样返回*/
    private static double[] wgs2gcj(double[] point) {
        double[] result = new double[2];
        double lat = point[0];
        double lon = point[1];
        // Points outside the fixed lon/lat box come back as the same array instance, unchanged.
        if (outOfChina(lat, lon)) {
            return point;
        }
        double dLat = offset_lat(lon - 105.0, lat - 35.0);
        double dLon = offset_lon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * M_PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Both offsets are scaled by 180/π and divided by latitude-dependent radius terms built
        // from A and EE before being added to the input.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * M_PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * M_PI);
        lat = lat + dLat;
        lon = lon + dLon;

        result[0] = lat;
        result[1] = lon;

        return result;
    }
    /*国测局坐标转百度坐标*/
    private static double[] gcj2bd(double[] point) {
        double[] result = new double[2];
        double lat = point[0];
        double lon = point[1];
        double x_pi = M_PI * 3000.0 / 180.0;
        double x = lon, y = lat;
        // Works in polar form around the origin: radius and angle get tiny sinusoidal nudges, then
        // 0.0065 is added to longitude and 0.006 to latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        lon = z * Math.cos(theta) + 0.0065;
        lat = z * Math.sin(theta) + 0.006;

        result[0] = lat;
        result[1] = lon;
        return result;
    }
    /*百度坐标转国测局坐标*/
    public static double[] bd2gcj(double[] point) {
        double[] result = new double[2];
        double lat = point[0];
        double lon = point[1];

        double x_pi = M_PI * 3000.0 / 180.0;
        // Undoes gcj2bd's steps in reverse order, removing the fixed shift first and then
        // subtracting nudges computed from the shifted point.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        lon = z * Math.cos(theta);
        lat = z * Math.sin(theta);

        result[0] = lat;
        result[1] = lon;
        return result;
    }


    private static boolean outOfChina(double lat, double lon) {
        // A plain rectangle test with exclusive bounds, so a point exactly on an edge counts as
        // inside.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

}
