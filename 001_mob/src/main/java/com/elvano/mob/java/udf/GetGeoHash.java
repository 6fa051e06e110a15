/*
 * Encodes a latitude and longitude given as strings into a geohash of the requested length. It
 * returns an empty string when either input is null or empty, or when parsing or encoding throws.
 */
package com.elvano.mob.java.udf;

import ch.hsr.geohash.GeoHash;

import org.apache.hadoop.hive.ql.exec.UDF;

/**
 * 根据经纬度取geoHash值
 */
@SuppressWarnings("deprecation")
public class GetGeoHash extends UDF {

    public String evaluate(String latitude, String longitude, int numberOfCharacters) {
        String result = "";
        if (latitude == null || longitude == null || latitude.length() == 0 || longitude.length() == 0) {
            return result;
        }

        try {
            double lat = Double.valueOf(latitude).doubleValue();
            double lon = Double.valueOf(longitude).doubleValue();

            result = GeoHash.geoHashStringWithCharacterPrecision(lat, lon, numberOfCharacters);
        } catch (Exception ex) {
            return result;
        }

        return result;
    }

}
