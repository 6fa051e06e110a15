/*
 * Decides whether a point lies inside a polygon by casting a ray from it and counting edge
 * crossings, treating points on an edge as inside. isPointInPolygonsJudge walks every edge of the
 * closed polygon. It first checks the edge with isPointOnLine, which relies on the cross product
 * from Multiply, and then applies the parity count.
 */
package com.elvano.mob.java.udfdepend;

import java.util.ArrayList;

public class IsPointInPolygons {


    /**
     * Point 0 lies on segment 1-2 when the three points are collinear within 1e-9 and point 0
     * falls inside the segment's bounding box on both axes.
     */
    public boolean isPointOnLine(double px0, double py0, double px1, double py1, double px2, double py2) {
        boolean flag = false;

        double EPS = 1e-9;//very small number

        if ((Math.abs(Multiply(px0, py0, px1, py1, px2, py2)) < EPS) && ((px0 - px1) * (px0 - px2) <= 0) && ((py0 - py1) * (py0 - py2) <= 0)) {
            flag = true;
        }

        return flag;
    }

    /**
     * Cross product of (p1-p0) and (p2-p0). It is zero when the points are collinear, and its sign
     * tells which side of p0->p1 the point p2 lies on.
     */
    public double Multiply(double px0, double py0, double px1, double py1, double px2, double py2) {
        return ((px1 - px0) * (py2 - py0) - (px2 - px0) * (py1 - py0));
    }

    public boolean isPointInPolygonsJudge(double px, double py, ArrayList<Double> polygonXA, ArrayList<Double> polygonYA) {
        boolean isInside = false;

        int intSum = 0;

        // Fewer than three vertices, or lists of unequal length, give false without testing any
        // edge.
        if ((polygonXA.size() >= 3) && (polygonYA.size() >= 3) && (polygonXA.size() == polygonYA.size())) {

            double EPS = 1e-9;

            for (int i = 0; i < polygonXA.size(); i++) {
                int i_1st = i;
                int i_2nd = i + 1;

                // The last vertex pairs with the first to close the polygon, so the vertex list
                // need not repeat its starting point.
                if (i == polygonXA.size() - 1) {
                    i_2nd = 0;
                }

                double cx1 = polygonXA.get(i_1st);
                double cy1 = polygonYA.get(i_1st);
                double cx2 = polygonXA.get(i_2nd);
                double cy2 = polygonYA.get(i_2nd);

                if (isPointOnLine(px, py, cx1, cy1, cx2, cy2)) {
                    return true;
                }

                // skip edges parallel to the vertical ray
                if (Math.abs(cx2 - cx1) < EPS) {
                    continue;
                }

                // only edges spanning px horizontally, counting a vertex at px with the edge to its right
                if (!(((px >= cx1) && (px < cx2)) ||
                        ((px >= cx2) && (px < cx1)))) {
                    continue;
                }

                // count edges crossed below the point
                if (Math.abs(cx1 - cx2) > 0) {
                    // Gives the edge's y at x = px by linear interpolation. Only edges below the
                    // point are counted, which is a ray pointing down. For the square
                    // (0,0),(2,0),(2,2),(0,2) and point (1,1), only the bottom edge lies below, so
                    // the count is 1, which is odd, so the point is inside.
                    double y = cy1 - ((cy1 - cy2) * (cx1 - px)) / (cx1 - cx2);
                    if (y < py) {
                        intSum++;
                    }
                }
            }

            /*
              judge by the odd and even of intsum
             */
            if (intSum % 2 == 1) {
                isInside = true;
            }

        }

        return isInside;
    }

}
