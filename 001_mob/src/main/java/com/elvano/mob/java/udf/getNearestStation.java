package com.elvano.mob.java.udf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;
import org.apache.hadoop.io.Text;

/**
 * Marked non-deterministic so Hive does not fold or cache results across rows.
 */
@UDFType(deterministic = false)
public class getNearestStation extends UDF{


	Text result=new Text();
	Text lastPatternText=new Text();

	public Text evaluate(Text dateText,  Text patternText) {
		if (dateText == null || patternText == null) {
			return null;
		}
		// Input point is "lat:lng" in degrees; candidates are "name:lat:lng" tokens pulled from
		// patternText.
		String[] dot1 = dateText.toString().split(":");
		Double lat1 = Double.valueOf(dot1[0])/180*3.1415926;
		Double lng1 = Double.valueOf(dot1[1])/180*3.1415926;
		double min_d = 0;
		double tmp_d = 0;
		String a = "";
		Pattern p = Pattern.compile("[^:\",]+:[^:,\"]+:[^:,\"]+"); //正则表达式对括号敏感
		Matcher m = p.matcher(patternText.toString());
		while (m.find()) {
			String aaa = m.group();
			String[] dot2 = aaa.split(":");
			Double lat2 = Double.valueOf(dot2[1])/180*3.1415926;
			Double lng2 = Double.valueOf(dot2[2])/180*3.1415926;
			// Equirectangular approximation in radians; scaling by 6400000 gives metres on a 6400
			// km sphere.
			tmp_d = Math.sqrt((lat2-lat1)*(lat2-lat1) + Math.cos(lat1)*Math.cos(lat1)*(lng2-lng1)*(lng2-lng1));
			// The first match is taken unconditionally; a name of one character also resets the
			// minimum.
			if(a.length() <= 1){
				min_d = tmp_d;
				a = aaa;
			}
			else {
				if(min_d > tmp_d){
					min_d = tmp_d;
					a = aaa;
				}
			}
		}
		// With no matches, returns ";0.0".
		result=new Text(a+";"+String.valueOf(min_d*6400000));
		return result;

	}
}
