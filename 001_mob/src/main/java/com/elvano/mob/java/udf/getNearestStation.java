/*
 * Hive UDF that finds, among the "name:lat:lng" tokens in a station string, the one nearest a
 * point, and returns it with the scaled distance after a semicolon.
 */
package com.elvano.mob.java.udf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;
import org.apache.hadoop.io.Text;

@UDFType(deterministic = false)
public class getNearestStation extends UDF{


	Text result=new Text();
	Text lastPatternText=new Text();

	public Text evaluate(Text pointText,  Text stationsText) {
		if (pointText == null || stationsText == null) {
			return null;
		}
		// Input point is "lat:lng" in degrees; candidates are "name:lat:lng" tokens pulled from
		// stationsText.
		String[] dot1 = pointText.toString().split(":");
		// Radians feed a flat approximation that shrinks longitude gaps by the cosine of the
		// point's latitude.
		Double lat1 = Double.valueOf(dot1[0])/180*3.1415926;
		Double lng1 = Double.valueOf(dot1[1])/180*3.1415926;
		double min_d = 0;
		double tmp_d = 0;
		String nearest = "";
		Pattern p = Pattern.compile("[^:\",]+:[^:,\"]+:[^:,\"]+"); //正则表达式对括号敏感
		Matcher m = p.matcher(stationsText.toString());
		while (m.find()) {
			String station = m.group();
			String[] dot2 = station.split(":");
			Double lat2 = Double.valueOf(dot2[1])/180*3.1415926;
			Double lng2 = Double.valueOf(dot2[2])/180*3.1415926;
			tmp_d = Math.sqrt((lat2-lat1)*(lat2-lat1) + Math.cos(lat1)*Math.cos(lat1)*(lng2-lng1)*(lng2-lng1));
			// Matched tokens have at least five characters, so this length test means no station
			// has been chosen yet; ties keep the earlier one.
			if(nearest.length() <= 1){
				min_d = tmp_d;
				nearest = station;
			}
			else {
				if(min_d > tmp_d){
					min_d = tmp_d;
					nearest = station;
				}
			}
		}
		// No match gives ";0.0".
		result=new Text(nearest+";"+String.valueOf(min_d*6400000));
		return result;

	}
}
