/*
 * Snaps a point to the centre of its geohash cell of lv characters and returns "lat,lon,hash" with
 * the coordinates at six decimals.
 */
package com.elvano.mob.java.udf;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

import java.text.DecimalFormat;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public  class GeoHashCenterPointUDF extends UDF {


    public Text evaluate(String lat,String lon,int lv){
        String hash = GeoHash.geoHashStringWithCharacterPrecision(Double.valueOf(lat), Double.valueOf(lon), lv);
        WGS84Point center = GeoHash.fromGeohashString(hash).getBoundingBox().getCenterPoint();
        DecimalFormat df = new DecimalFormat("#.000000");
        return new Text(df.format(center.getLatitude())+","+df.format(center.getLongitude())+","+hash);
    }



    public  Text evaluate(String lon_lat,int lv){
        String [] point = lon_lat.split(",");
        // The combined string puts longitude first, so its parts are swapped to match
        // evaluate(lat, lon, lv).
        return   this.evaluate(point[1],point[0],lv);
    }

}
