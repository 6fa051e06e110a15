/*
 * Tests one point against several polygons described as text and reports membership as a
 * comma-joined string. evaluate parses the point and each '#'-separated polygon, then copies the
 * vertices through Area into parallel X and Y lists. It asks IsPointInPolygons about each polygon
 * in turn. The private helper runs the same check against a fixed five-vertex polygon and prints
 * the answer.
 */
package com.elvano.mob.java.udfdepend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphicalMain {

    public static void main(String[] args) {

    }

    /**
     * pointText is "x,y", and polygonsText holds polygons separated by '#', with each vertex
     * written as "[x,y]". A null argument gives null, while a malformed number or a missing comma
     * throws.
     */
    public static String evaluate(String pointText, String polygonsText) {

        if (pointText == null || polygonsText == null)
            return null;

        String dot1[] = pointText.split(",");
        Double lat1 = Double.valueOf(dot1[0]);
        Double lng1 = Double.valueOf(dot1[1]);
        String res = "";
        // The lookbehind matches everything after a '[' up to the next ']', so "[1,2][3,4]" yields
        // "1,2" and then "3,4".
        Pattern p = Pattern.compile("(?<=\\[)[^\\]]+");
        // An empty polygonsText still splits into one empty polygon. It has no vertices, so the
        // judge returns false and the result is ",0".
        String polygon_array[] = polygonsText.split("#");
        for (int i_polygon = 0; i_polygon < polygon_array.length; i_polygon++) {
            List<Area> areas = new ArrayList<Area>();

            Matcher m = p.matcher(polygon_array[i_polygon]);
            while (m.find()) {
                String vertex = m.group();
                String dot2[] = vertex.split(",");
                Double lat2 = Double.valueOf(dot2[0]);
                Double lng2 = Double.valueOf(dot2[1]);
                areas.add(new Area(lat2, lng2));
            }


            ArrayList<Double> polygonXA = new ArrayList<Double>();
            ArrayList<Double> polygonYA = new ArrayList<Double>();


            for (int i = 0; i < areas.size(); i++) {
                Area area = areas.get(i);
                polygonXA.add(area.getPx());
                polygonYA.add(area.getPy());
            }
            IsPointInPolygons isIn = new IsPointInPolygons();

            Boolean flag = isIn.isPointInPolygonsJudge(lat1, lng1, polygonXA, polygonYA);
            // Each polygon appends ",1" or ",0", so the result always starts with a comma. For
            // example, two polygons with the point only in the first give ",1,0".
            res = res + (flag ? "," + 1 : "," + 0);
        }
        System.out.println(res);
        return res;
    }

    /**
     * The vertices are added in a1, a2, a3, a4, a5 order, and that list order is the edge order
     * the test walks, not the variable numbering.
     */
    private static Boolean isPointInPolygon(double px, double py) {
        Area a1 = new Area(113.941853, 22.530777);
        Area a3 = new Area(113.947880, 22.527597);
        Area a2 = new Area(113.940487, 22.527789);
        Area a4 = new Area(113.947925, 22.530618);
        Area a5 = new Area(113.941772, 22.530727);

        List<Area> areas = new ArrayList<Area>();
        areas.add(a1);
        areas.add(a2);
        areas.add(a3);
        areas.add(a4);
        areas.add(a5);

        ArrayList<Double> polygonXA = new ArrayList<Double>();
        ArrayList<Double> polygonYA = new ArrayList<Double>();

        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);
            polygonXA.add(area.getPx());
            polygonYA.add(area.getPy());
        }

        IsPointInPolygons isIn = new IsPointInPolygons();

        Boolean flag = isIn.isPointInPolygonsJudge(px, py, polygonXA, polygonYA);

        System.out.println(flag ? "在" : "不在");

        return flag;

    }

}
