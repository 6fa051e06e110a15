/*
 * Hive UDF that tests whether a point lies inside a polygon. It parses the point and the
 * semicolon-separated vertex list into longitude and latitude lists, hands them to
 * IsPointInPolygons, and returns the text "1" for inside and "0" otherwise.
 */
package com.elvano.mob.java.udf;

import com.elvano.mob.java.udfdepend.IsPointInPolygons;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public class IsPointInPolygon extends UDF{
	
	public Text evaluate(Text latlon, Text polygon){
		
		//input
		String[] point = latlon.toString().split(",");
		Double lon = Double.valueOf(point[0]);
		Double lat = Double.valueOf(point[1]);
		String[] polygonArray = StringEscapeUtils.escapeJava(polygon.toString()).split(";");
		ArrayList<Double> polygonXA = new ArrayList<>();
		ArrayList<Double> polygonYA = new ArrayList<>();
		
		for(String polygonPoint:polygonArray) {
			
			String[] polygonPointLatLon = polygonPoint.split(",");
			Double polygonPointLon = Double.valueOf(polygonPointLatLon[0]);
			Double polygonPointLat = Double.valueOf(polygonPointLatLon[1]);
			polygonXA.add(polygonPointLon);
			polygonYA.add(polygonPointLat);
			
		}
		
		IsPointInPolygons isIn = new IsPointInPolygons();
		Boolean flag = isIn.isPointInPolygonsJudge(lon, lat, polygonXA, polygonYA);
		if (flag) {
			return new Text("1");
		}
		else {
			return new Text("0");
		}
	}
}
