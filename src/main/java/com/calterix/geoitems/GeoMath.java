/*
 * Plane geometry helpers for the map items: a distance-weighted smoother for polylines,
 * point-to-rectangle and point-to-point distances, bounding boxes of flat coordinate arrays,
 * mapping points through an android Matrix, a convexity test and three point-in-polygon tests.
 * Every method is static and keeps no state, so calls are independent of each other and need no
 * order. The polygon tests shift every vertex so the queried point sits at the origin. They then
 * count the quarter turns the vertices make around it, and one full loop adds up to four.
 */
package com.calterix.geoitems;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class GeoMath {

    /**
     * Base-2 logarithm by change of base, so log2(8) gives 3 up to floating rounding; as with
     * Math.log, zero gives negative infinity and negative input gives NaN.
     */
    static public double log2(double a) {
        return Math.log(a) / Math.log(2);
    }

    /**
     * Smooths a polyline: each output point is a weighted average of its input point and the
     * neighbours within 80 units of path length on both sides, with weights falling linearly with
     * that distance. The output has as many points as the input, in the same order, and the first
     * and last points come out unchanged because no neighbour pair exists around them.
     */
    public static ArrayList<PointF> filter(ArrayList<PointF> poly) {
        ArrayList<PointF> ret = new ArrayList<PointF>();
        int n = poly.size();
        // An empty list yields null rather than an empty list, so callers must check for it.
        if (n < 1)
            return null;

        double[] xc = new double[n];
        double[] yc = new double[n];
        double[] dist = new double[n];

        int cc = 0;
        for (PointF p : poly) {
            xc[cc] = p.x;
            yc[cc] = p.y;
            cc++;
        }

        double lastX = xc[0];
        double lastY = yc[0];
        // dist[i] is the gap from point i-1 to point i. Index 0 has no predecessor, so it holds
        // MAX_VALUE and neither walk reads it.
        dist[0] = Double.MAX_VALUE;
        for (int i = 1; i < n; i++) {

            double xc_i = xc[i];
            double yc_i = yc[i];

            double dx = lastX - xc_i;
            double dy = lastY - yc_i;

            lastX = xc_i;
            lastY = yc_i;

            dist[i] = Math.sqrt(dx * dx + dy * dy);
        }

        // Half of 160; this window radius is measured along the path, not in a straight line.
        double maxDist = 160.0 / 2;
        for (int i = 0; i < n; i++) {
            double xs = xc[i] * 0.5;
            double ys = yc[i] * 0.5;

            // The centre point carries weight 0.5, the same weight a neighbour at zero path
            // distance would get.
            double ws = 0.5;
            int ii = i;
            int ii2 = i;
            double ds = 0;
            double ds2 = 0;
            boolean isInside = true;
            boolean isInside2 = true;
            // Both sides advance one point per pass and the walk ends as soon as either side
            // leaves the window, so the window stays nearly symmetric; in the pass where one side
            // drops out, the other side's point is still added.
            while (isInside && isInside2) {
                ii--;
                ii2++;
                // Near the ends only as many neighbours are taken as exist on the shorter side,
                // e.g. point 2 of 10 uses at most two on each side.
                if (ii < 0 || ii2 >= n)
                    break;

                if (isInside) {
                    // Stepping back from ii+1 to ii adds the gap dist[ii+1]; the forward walk adds
                    // dist[ii2], the gap from ii2-1 to ii2.
                    ds += dist[ii + 1];
                    if (ds > maxDist)
                        isInside = false;
                }
                if (isInside) {
                    // Weight falls from 0.5 at zero distance to 0 at 80: with points 20 apart the
                    // neighbours get 0.375, 0.25, 0.125 and 0, and one at 100 stops the walk.
                    double dw = (maxDist - ds) * 0.5 / maxDist;
                    ws += dw;
                    xs += xc[ii] * dw;
                    ys += yc[ii] * dw;
                }

                if (isInside2) {
                    ds2 += dist[ii2];
                    if (ds2 > maxDist)
                        isInside2 = false;
                }
                if (isInside2) {
                    double dw = (maxDist - ds2) * 0.5 / maxDist;
                    ws += dw;
                    xs += xc[ii2] * dw;
                    ys += yc[ii2] * dw;
                }
            }

            // Dividing by the summed weight makes the weights add to one. For three points at x =
            // 0, 20, 40, the middle one gets (10 + 0 + 15) / (0.5 + 0.375 + 0.375) = 20.
            ret.add(new PointF((float) (xs / ws), (float) (ys / ws)));
        }

        return ret;
    }

    /**
     * Euclidean distance from p to the nearest point of r, and 0 when p is inside or on an edge;
     * expects left <= right and top <= bottom, as in y-down coordinates.
     */
    public static double distToRect(RelRect r, RelPoint p) {
        double left = r.left;
        double right = r.right;
        double top = r.top;
        double bottom = r.bottom;

        if (p.x >= left && p.x <= right && p.y >= top && p.y <= bottom)
            return 0;

        // Clamping p into the rectangle gives its nearest point; e.g. r = [0,1] x [0,1] and p =
        // (2,3) clamp to (1,1), giving sqrt(1 + 4) ≈ 2.24.
        double dx = p.x < left ? left : p.x > right ? right : +p.x;
        double dy = p.y < top ? top : p.y > bottom ? bottom : +p.y;

        return Math.sqrt((p.x - dx) * (p.x - dx) + (p.y - dy) * (p.y - dy));
    }

    /**
     * Bounding box of interleaved pairs x0, y0, x1, y1, and so on. It needs at least one pair and
     * an even length; an odd length reads past the end and throws ArrayIndexOutOfBoundsException.
     * The result is left = min x, top = min y, right = max x, bottom = max y.
     */
    public static RectF createSurroundingRect(float[] path) {
        float x_min = path[0], x_max = path[0];
        float y_min = path[1], y_max = path[1];

        int size = path.length;
        for (int i = 2; i < size; i += 2) {
            float x = path[i];
            float y = path[i + 1];
            if (x < x_min) x_min = x;
            if (x > x_max) x_max = x;
            if (y < y_min) y_min = y;
            if (y > y_max) y_max = y;
        }

        return new RectF(x_min, y_min, x_max, y_max);
    }

    /**
     * The distance overloads all return the straight-line Euclidean distance; only the operand
     * types differ.
     */
    public static double distance(RelPoint p1, RelPoint p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(Point p1, Point p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(Point p1, PointF p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(PointF p1, PointF p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(Pos2D p1, Pos2D p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(PointD p1, double x2, double y2) {
        double dx = p1.x - x2;
        double dy = p1.y - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Maps p through the matrix using a two-element buffer that mapPoints overwrites in place; the
     * int cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
     */
    public static Point transform(Matrix matrix, Point p) {
        float[] pts = new float[2];
        pts[0] = p.x;
        pts[1] = p.y;
        matrix.mapPoints(pts);
        return new Point((int) pts[0], (int) pts[1]);
    }

    public static PointF transform(Matrix matrix, PointF p) {
        float[] pts = new float[2];
        pts[0] = p.x;
        pts[1] = p.y;
        matrix.mapPoints(pts);
        return new PointF((int) pts[0], (int) pts[1]);
    }

    /**
     * Z component of the cross product (A - B) x (C - B): its sign tells which way the path A, B,
     * C turns at B, and zero means the three points are collinear. E.g. A = (0,0), B = (1,0), C =
     * (1,1) gives -1 * 1 - 0 * 0 = -1.
     */
    public static float CrossProductLength(float Ax, float Ay,
                                           float Bx, float By, float Cx, float Cy) {
        // Get the vectors' coordinates.
        float BAx = Ax - Bx;
        float BAy = Ay - By;
        float BCx = Cx - Bx;
        float BCy = Cy - By;

        // Calculate the Z coordinate of the cross product.
        return (BAx * BCy - BAy * BCx);
    }

    public static boolean isConvex(PointF[] polygon) {
        int len = polygon.length;

        // For each set of three adjacent points A, B, C,
        // find the cross product AB x BC. If the sign of
        // all the cross products is the same, the angles
        // are all positive or negative (depending on the
        // order in which we visit them) so the polygon
        // is convex.
        boolean got_positive = false;
        boolean got_negative = false;
        // Indices wrap with modulo, so the last two triples reuse the first vertices. Zero cross
        // products from collinear or repeated points set neither flag, so an empty array or one
        // with fewer than three vertices returns true.
        for (int A = 0; A < len; A++) {
            int B = (A + 1) % len;
            int C = (B + 1) % len;

            float cross_product =
                    CrossProductLength(
                            polygon[A].x, polygon[A].y,
                            polygon[B].x, polygon[B].y,
                            polygon[C].x, polygon[C].y);
            if (cross_product < 0) {
                got_negative = true;
            } else if (cross_product > 0) {
                got_positive = true;
            }
            // Leaves as soon as both turn directions have been seen, since later triples cannot
            // change the answer.
            if (got_negative && got_positive) return false;
        }

        // If we got this far, the polygon is convex.
        return true;
    }

    // Return 1 if the point is inside the polygon.
    // Return 0 if the point is on the polygon.
    // Return -1 if the point is outside the polygon.
    public static int isInsidePolygon(Point p, ArrayList<Point> poly) {
        // Winding test counted in quarter turns: each edge moves the shifted vertex from one
        // quadrant around p to another, and the signed moves add up to 4 or -4 for one loop around
        // p and to 0 when p is outside. Besides 1, 0 and -1, a polygon that winds around p several
        // times returns the raw count, such as 8 or -8.
        int total_angle = 0; // quarter turns
        int poly_size = poly.size();

        // An empty polygon counts as outside.
        if (poly_size == 0)
            return -1;

        // Shifting every vertex by p puts the query point at the origin, so only the signs of the
        // shifted coordinates decide the quadrants.
        int p_x = (int) (p.x * 1.0f);
        int p_y = (int) (p.y * 1.0f);
        int pt0_x, pt1_x;
        int pt0_y, pt1_y;

        int[] xx = new int[poly_size];
        int[] yy = new int[poly_size];

        for (int i = 0; i < poly_size; i++) {
            Point polyPt = poly.get(i);
            xx[i] = (int) (polyPt.x * 1.0f - p_x);
            yy[i] = (int) (polyPt.y * 1.0f - p_y);
        }

        // Starting from the last vertex makes the first edge the closing one, from the last vertex
        // back to the first, so the list need not repeat its first vertex.
        pt0_x = xx[poly_size - 1];
        pt0_y = yy[poly_size - 1];
        // Get the quadrant of the first point.
        int quad1, quad0;
        // Quadrants are numbered 0 to 3 around the origin: 0 has x <= 0 and y <= 0, 1 has x > 0
        // and y <= 0, 2 has both positive, and 3 has x <= 0 and y > 0. Points on an axis fall on
        // the <= side.
        if (pt0_y <= 0)
            if (pt0_x <= 0)
                quad0 = 0;
            else
                quad0 = 1;
        else if (pt0_x <= 0)
            quad0 = 3;
        else
            quad0 = 2;


        // Compute the total angle.
        for (int i = 0; i < poly_size; i++) {
            pt1_x = xx[i];
            pt1_y = yy[i];

            // Get the quadrant of the second point.
            if (pt1_y <= 0)
                if (pt1_x <= 0)
                    quad1 = 0;
                else
                    quad1 = 1;
            else if (pt1_x <= 0)
                quad1 = 3;
            else
                quad1 = 2;

            // Subtraction binds tighter than &, so this is (quad1 - quad0) mod 4 even for negative
            // differences: going from 3 to 0 gives -3 & 3 = 1, one quarter turn forward.
            switch (quad1 - quad0 & 3) {
                // 0: same quadrant.
                case 0:
                    break;
                // 1: go counter-clockwise.
                case 1:
                    total_angle++;
                    break;
                // -1: go clockwise.
                case 3:
                    total_angle--;
                    break;
                // 2: jumped to the opposite quadrant, find the side passed.
                case 2:
                    // The cross product of the edge direction with pt1 is zero only when the
                    // origin lies on the line through the edge. Because the two ends sit in
                    // opposite quadrants, the origin then lies on the edge itself.
                    if ((pt1_y - pt0_y) * pt1_x == (pt1_x - pt0_x) * pt1_y)
                        return 0;
                    int dx = pt0_x - pt1_x;
                    int cross = pt1_y * dx + pt1_x * (pt1_y - pt0_y);
                    int new_quad;
                    // The edge skips a quadrant, so it passes through one of the two quadrants
                    // next to quad0; new_quad picks that quadrant from the signs of cross and of a
                    // direction sum, and it is always a neighbour of quad0.
                    if (quad0 == 3 || quad0 == 1)
                        new_quad = (cross < 0 ? -1 : 1) * (dx + pt1_y - pt0_y < 0 ? -1 : 1) > 0 ? 2 : 0;
                    else
                        new_quad = (cross < 0 ? -1 : 1) * (dx + pt0_y - pt1_y < 0 ? -1 : 1) > 0 ? 3 : 1;
                    // Because new_quad is adjacent to quad0, this difference is 1 or 3, so the
                    // jump always counts as two quarter turns, forward or back.
                    switch (new_quad - quad0 & 3) {
                        case 1:
                            total_angle += 2;
                            break;
                        case 3:
                            total_angle -= 2;
                            break;
                    }
                    break;
            }
            pt0_x = pt1_x;
            pt0_y = pt1_y;

            quad0 = quad1;
        }

        // One full loop around p totals 4 quarter turns, with the sign set by the order of the
        // vertices.
        switch (total_angle) {
            case 4:
            case -4:
                // Inside.
                return 1;
            case 0:
                // Outside.
                return -1;
            default:
                // Wound around several times.
                if ((total_angle & 3) == 0)
                    return total_angle;
                // A total that is not a multiple of four throws IllegalArgumentException instead
                // of returning.
                throw new IllegalArgumentException();
        }
    }

    // Return 1 if the point is inside the polygon.
    // Return 0 if the point is on the polygon.
    // Return -1 if the point is outside the polygon.
    public static int isInsidePolygon(Pos2D p, Pos2D[] poly) {
        // Same quarter-turn winding count as the Point overload, over an array of Pos2D.
        int total_angle = 0; // quarter turns
        int poly_size = poly.length;

        if (poly_size == 0)
            return -1;

        // The point and every shifted vertex are truncated to int: p.x = 2.9 becomes 2, and a
        // vertex x of 5.5 gives (int)(5.5 - 2) = 3.
        int p_x = (int) (p.x * 1.0f);
        int p_y = (int) (p.y * 1.0f);
        int pt0_x, pt1_x;
        int pt0_y, pt1_y;

        int[] xx = new int[poly_size];
        int[] yy = new int[poly_size];

        for (int i = 0; i < poly_size; i++) {
            Pos2D polyPt = poly[i];
            xx[i] = (int) (polyPt.x * 1.0f - p_x);
            yy[i] = (int) (polyPt.y * 1.0f - p_y);
        }

        pt0_x = xx[poly_size - 1];
        pt0_y = yy[poly_size - 1];
        // Get the quadrant of the first point.
        int quad1, quad0;
        if (pt0_y <= 0)
            if (pt0_x <= 0)
                quad0 = 0;
            else
                quad0 = 1;
        else if (pt0_x <= 0)
            quad0 = 3;
        else
            quad0 = 2;


        // Compute the total angle.
        for (int i = 0; i < poly_size; i++) {
            pt1_x = xx[i];
            pt1_y = yy[i];

            // Get the quadrant of the second point.
            if (pt1_y <= 0)
                if (pt1_x <= 0)
                    quad1 = 0;
                else
                    quad1 = 1;
            else if (pt1_x <= 0)
                quad1 = 3;
            else
                quad1 = 2;

            switch (quad1 - quad0 & 3) {
                // 0: same quadrant.
                case 0:
                    break;
                // 1: go counter-clockwise.
                case 1:
                    total_angle++;
                    break;
                // -1: go clockwise.
                case 3:
                    total_angle--;
                    break;
                // 2: jumped to the opposite quadrant, find the side passed.
                case 2:
                    if ((pt1_y - pt0_y) * pt1_x == (pt1_x - pt0_x) * pt1_y)
                        return 0;
                    int dx = pt0_x - pt1_x;
                    int cross = pt1_y * dx + pt1_x * (pt1_y - pt0_y);
                    int new_quad;
                    if (quad0 == 3 || quad0 == 1)
                        new_quad = (cross < 0 ? -1 : 1) * (dx + pt1_y - pt0_y < 0 ? -1 : 1) > 0 ? 2 : 0;
                    else
                        new_quad = (cross < 0 ? -1 : 1) * (dx + pt0_y - pt1_y < 0 ? -1 : 1) > 0 ? 3 : 1;
                    switch (new_quad - quad0 & 3) {
                        case 1:
                            total_angle += 2;
                            break;
                        case 3:
                            total_angle -= 2;
                            break;
                    }
                    break;
            }
            pt0_x = pt1_x;
            pt0_y = pt1_y;

            quad0 = quad1;
        }

        switch (total_angle) {
            case 4:
            case -4:
                // Inside.
                return 1;
            case 0:
                // Outside.
                return -1;
            default:
                // Wound around several times.
                if ((total_angle & 3) == 0)
                    return total_angle;
                throw new IllegalArgumentException();
        }
    }

    // Return 1 if the point is inside the polygon.
    // Return 0 if the point is on the polygon.
    // Return -1 if the point is outside the polygon.
    public static int isInsidePolygon(PointF p, PointF[] poly) {
        // Same quarter-turn winding count as the Point overload, over a PointF array.
        int total_angle = 0; // quarter turns
        int poly_size = poly.length;

        if (poly_size == 0)
            return -1;

        // Fractional parts are dropped here as in the Pos2D overload, before any quadrant test.
        int p_x = (int) (p.x * 1.0f);
        int p_y = (int) (p.y * 1.0f);
        int pt0_x, pt1_x;
        int pt0_y, pt1_y;

        int[] xx = new int[poly_size];
        int[] yy = new int[poly_size];

        for (int i = 0; i < poly_size; i++) {
            PointF polyPt = poly[i];
            xx[i] = (int) (polyPt.x * 1.0f - p_x);
            yy[i] = (int) (polyPt.y * 1.0f - p_y);
        }

        pt0_x = xx[poly_size - 1];
        pt0_y = yy[poly_size - 1];
        // Get the quadrant of the first point.
        int quad1, quad0;
        if (pt0_y <= 0)
            if (pt0_x <= 0)
                quad0 = 0;
            else
                quad0 = 1;
        else if (pt0_x <= 0)
            quad0 = 3;
        else
            quad0 = 2;


        // Compute the total angle.
        for (int i = 0; i < poly_size; i++) {
            pt1_x = xx[i];
            pt1_y = yy[i];

            // Get the quadrant of the second point.
            if (pt1_y <= 0)
                if (pt1_x <= 0)
                    quad1 = 0;
                else
                    quad1 = 1;
            else if (pt1_x <= 0)
                quad1 = 3;
            else
                quad1 = 2;

            switch (quad1 - quad0 & 3) {
                // 0: same quadrant.
                case 0:
                    break;
                // 1: go counter-clockwise.
                case 1:
                    total_angle++;
                    break;
                // -1: go clockwise.
                case 3:
                    total_angle--;
                    break;
                // 2: jumped to the opposite quadrant, find the side passed.
                case 2:
                    if ((pt1_y - pt0_y) * pt1_x == (pt1_x - pt0_x) * pt1_y)
                        return 0;
                    int dx = pt0_x - pt1_x;
                    int cross = pt1_y * dx + pt1_x * (pt1_y - pt0_y);
                    int new_quad;
                    if (quad0 == 3 || quad0 == 1)
                        new_quad = (cross < 0 ? -1 : 1) * (dx + pt1_y - pt0_y < 0 ? -1 : 1) > 0 ? 2 : 0;
                    else
                        new_quad = (cross < 0 ? -1 : 1) * (dx + pt0_y - pt1_y < 0 ? -1 : 1) > 0 ? 3 : 1;
                    switch (new_quad - quad0 & 3) {
                        case 1:
                            total_angle += 2;
                            break;
                        case 3:
                            total_angle -= 2;
                            break;
                    }
                    break;
            }
            pt0_x = pt1_x;
            pt0_y = pt1_y;

            quad0 = quad1;
        }

        switch (total_angle) {
            case 4:
            case -4:
                // Inside.
                return 1;
            case 0:
                // Outside.
                return -1;
            default:
                // Wound around several times.
                if ((total_angle & 3) == 0)
                    return total_angle;
                throw new IllegalArgumentException();
        }
    }
}
