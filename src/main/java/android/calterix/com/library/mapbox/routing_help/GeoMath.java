/*
 * Static 2D geometry helpers for screen and map coordinates: a base-2 logarithm, a
 * distance-weighted smoothing filter for point paths, distances from point to rectangle and point
 * to point for several point types, a bounding rectangle over a flat x/y array, matrix mapping of
 * single points, a convexity test and a winding-number point-in-polygon test. The methods share no
 * state and work only on their arguments. The three isInsidePolygon overloads repeat the same
 * algorithm line for line, so a change to one has to be repeated in the other two.
 */
package android.calterix.com.library.mapbox.routing_help;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calterix.geoitems.PointD;
import com.calterix.geoitems.Pos2D;
import com.calterix.geoitems.RelPoint;
import com.calterix.geoitems.RelRect;

import java.util.ArrayList;

public class GeoMath {
    /**
     * Change of base, e.g. log2(8) = ln 8 / ln 2 = 3; as with Math.log, zero gives negative
     * infinity and a negative value gives NaN.
     */
    public static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * Smooths a polyline. Each output point is a weighted mean of its input point (weight 0.5) and
     * of neighbours on both sides, whose weights fall linearly from 0.5 to 0 as the path length
     * from the point grows to 80. The output has the same size and order as the input; an empty
     * list returns null.
     */
    public static ArrayList<PointF> filter(ArrayList<PointF> pOriginal) {
        ArrayList<PointF> pCloned = new ArrayList<>();

        //wrong parameter
        if (pOriginal.size() < 1)
            return null;

        int nSize = pOriginal.size();
        // Coordinates are copied into double arrays so that the sums below are done in double
        // precision.
        double fX[] = new double[nSize];
        double fY[] = new double[nSize];
        int nCounter = 0;
        for (PointF p : pOriginal) {
            fX[nCounter] = p.x;
            fY[nCounter] = p.y;
            nCounter++;
        }

        // fDist[n] is the length of the segment from point n-1 to point n, so summing consecutive
        // entries gives path length along the line rather than straight-line distance.
        double fDist[] = new double[nSize];
        double fLastX = fX[0];
        double fLastY = fY[0];
        // Index 0 has no predecessor, so it holds MAX_VALUE and neither walk reads it.
        fDist[0] = Double.MAX_VALUE;
        for (int n = 1; n < nSize; n++) {
            double fXX = fX[n];
            double fYY = fY[n];

            double fDX = fLastX - fXX;
            double fDY = fLastY - fYY;

            fDist[n] = Math.sqrt((fDX * fDX) + (fDY * fDY));

            fLastX = fXX;
            fLastY = fYY;
        }


        // Example with points 20 apart: the first neighbour pair sits at path length 20 and gets
        // weight (80-20)*0.5/80 = 0.375 per side, then 0.25 at 40, 0.125 at 60 and 0 at 80; at 100
        // the sum passes 80 and the walk ends.
        for (int n = 0; n < nSize; n++) {
            double fWeight = 0.5;
            double fNewX = fWeight * fX[n];
            double fNewY = fWeight * fY[n];

            double fSum1 = 0.;
            double fSum2 = 0.;

            boolean p1Ok = true;
            boolean p2Ok = true;
            int r = n;
            int l = r;
            // Left and right are walked in lockstep. The loop ends once either side's path length
            // passes 80, although the other side still finishes that same round.
            while (p1Ok && p2Ok) {
                l--;
                r++;
                // The walk stops as soon as either side runs out of points, so each side uses no
                // more neighbours than the shorter side has; the first and last points come out
                // unchanged (0.5x / 0.5).
                if ((l < 0) || (r >= nSize))
                    break;
                if (p1Ok) {
                    // Walking left adds the segment between l and l+1.
                    fSum1 += fDist[l + 1];
                    if (fSum1 > 80)
                        p1Ok = false;
                }
                if (p1Ok) {
                    double fW = (80 - fSum1) * 0.5 / 80;
                    fWeight += fW;
                    fNewX += fW * fX[l];
                    fNewY += fW * fY[l];
                }
                if (p2Ok) {
                    // Walking right adds the segment between r-1 and r.
                    fSum2 += fDist[r];
                    if (fSum2 > 80)
                        p2Ok = false;
                }
                if (p2Ok) {
                    double fW = (80 - fSum2) * 0.5 / 80;
                    fWeight += fW;
                    fNewX += fW * fX[r];
                    fNewY += fW * fY[r];
                }
            }

            // Dividing by the summed weights normalises the mean; the weight starts at 0.5 and
            // only grows, so it is never zero.
            float fX2 = (float) (fNewX / fWeight);
            float fY2 = (float) (fNewY / fWeight);

            pCloned.add(new PointF(fX2, fY2));
        }

        return pCloned;
    }

    /**
     * Euclidean distance from a point to the nearest point of an axis-aligned rectangle, zero
     * inside or on the border; it assumes left <= right and top <= bottom.
     */
    public static double distToRect(final RelRect pRelRect, final RelPoint pRelPointMiddle) {
        double fLeft = pRelRect.left;
        double fRight = pRelRect.right;
        double fTop = pRelRect.top;
        double fBottom = pRelRect.bottom;

        if ((pRelPointMiddle.x >= fLeft) && (pRelPointMiddle.x <= fRight) &&
                (pRelPointMiddle.y >= fTop) && (pRelPointMiddle.y <= fBottom))
            return 0.;

        // Clamps the point into the rectangle to find its nearest point, e.g. rectangle 0..10 on
        // both axes and point (15, 5) give (10, 5) and a distance of 5.
        double fX = (pRelPointMiddle.x < fLeft) ? fLeft : ((pRelPointMiddle.x > fRight) ? fRight : pRelPointMiddle.x);
        double fY = (pRelPointMiddle.y < fTop) ? fTop : ((pRelPointMiddle.y > fBottom) ? fBottom : pRelPointMiddle.y);

        double fDX = pRelPointMiddle.x - fX;
        double fDY = pRelPointMiddle.y - fY;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    /**
     * Reads fXY as interleaved x,y pairs and returns the smallest RectF that encloses them, with
     * top as the minimum y. It needs at least one pair and an even length; with an odd length the
     * read of fXY[n + 1] goes past the end and throws.
     */
    public static RectF createSurroundingRect(final float[] fXY) {
        float fLeft = fXY[0];
        float fRight = fXY[0];
        float fTop = fXY[1];
        float fBottom = fXY[1];

        int nPoints = fXY.length;
        // The first pair seeds all four edges, so the loop starts at index 2.
        for (int n = 2; n < nPoints; n += 2) {
            float fX = fXY[n];
            float fY = fXY[n + 1];

            if (fX < fLeft) fLeft = fX;
            if (fX > fRight) fRight = fX;
            if (fY < fTop) fTop = fY;
            if (fY > fBottom) fBottom = fY;
        }

        return new RectF(fLeft, fTop, fRight, fBottom);
    }

    /**
     * Each distance overload computes sqrt(dx² + dy²) and returns it as a double.
     */
    public static double distance(RelPoint p1, RelPoint p2) {
        double fDX = p1.x - p2.x;
        double fDY = p1.y - p2.y;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    /**
     * Point coordinates are ints, so the differences are computed in int arithmetic and only then
     * widened to double.
     */
    public static double distance(Point p1, Point p2) {
        double fDX = p1.x - p2.x;
        double fDY = p1.y - p2.y;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    public static double distance(Point p1, PointF p2) {
        double fDX = p1.x - p2.x;
        double fDY = p1.y - p2.y;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    public static double distance(PointF p1, PointF p2) {
        double fDX = p1.x - p2.x;
        double fDY = p1.y - p2.y;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    public static double distance(Pos2D p1, Pos2D p2) {
        double fDX = p1.x - p2.x;
        double fDY = p1.y - p2.y;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    public static double distance(double fX1, double fY1, double fX2, double fY2) {
        double fDX = fX1 - fX2;
        double fDY = fY1 - fY2;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    /**
     * Mixed form: a PointD against raw coordinates.
     */
    public static double distance(PointD p1, double fX2, double fY2) {
        double fDX = p1.x - fX2;
        double fDY = p1.y - fY2;
        return Math.sqrt((fDX * fDX) + (fDY * fDY));
    }

    /**
     * Maps one point through the matrix by way of a two-float buffer; the int cast truncates
     * toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2.
     */
    public static Point transform(Matrix mat, Point startPoint) {
        float[] buffer = new float[2];
        buffer[0] = startPoint.x;
        buffer[1] = startPoint.y;
        mat.mapPoints(buffer);
        return new Point((int) buffer[0], (int) buffer[1]);
    }

    /**
     * The int casts truncate the mapped coordinates to whole numbers before they go into the
     * PointF, e.g. 3.9 is stored as 3.0.
     */
    public static PointF transform(Matrix mat, PointF startPoint) {
        float[] buffer = new float[2];
        buffer[0] = startPoint.x;
        buffer[1] = startPoint.y;
        mat.mapPoints(buffer);
        return new PointF((int) buffer[0], (int) buffer[1]);
    }

    /*
     * Tests if the polygon given by p is convex, i.e whether
     * all its vertices are convex.
     *
     * Note that this includes parallel lines such as
     *   (0, 0),
     *   (0, 100),
     *   (0, 200),
     *   (-100, 200),
     *   (0, 0)
     * as the convex test is done like this:
     *
     *   1   3
     *  (0) (1)...
     *  /      \
     * 0        4
     * \(2)  (3)/
     *  2--<--v
     */
    public static boolean isConvex(PointF p[]) {
        boolean bGotNegative = false;
        boolean bGotPositive = false;
        // An empty array skips the loop and returns true; with one or two points the modulo
        // repeats vertices, every cross product is 0, and the result is again true.
        int np = p.length;
        int i;
        // Each pass takes the turn at the middle vertex of three consecutive vertices, wrapping
        // past the end with modulo so the closing turns are checked too.
        for (i = 0; i < np; i++) {
            int u = i;
            int v = (i + 1) % np;
            int w = (i + 2) % np;
            float z = CrossProductLength(p[u].x, p[u].y,
                    p[v].x, p[v].y,
                    p[w].x, p[w].y);
            // A zero cross product (collinear points) counts toward neither sign, which is why the
            // straight runs in the example above still pass.
            if (z < 0.0f) {
                bGotNegative = true;
            } else if (z > 0.0f) {
                bGotPositive = true;
            }
            // Leaves as soon as both turn directions have been seen; if the loop finishes, every
            // turn had one sign or was zero.
            if (bGotNegative && bGotPositive) return false;
        }
        return true;
    }

    /**
     *      Can be used for convex and concave polygons
     */
    public static int isInsidePolygon(Point pPointToCheck, ArrayList<Point> pPolygon) {
        // Return values: 1 for inside (winding ±4), -1 for outside or an empty polygon, 0 when the
        // point lies on an edge found by the diagonal case below, and otherwise the winding number
        // itself, a multiple of 4 such as ±8.
        final int KIND_OF_OUTSIDE = -1;
        int polySides = pPolygon.size();

        if (polySides == 0)
            return KIND_OF_OUTSIDE;

        // The polygon is shifted so that the test point sits at the origin. Values pass through
        // float and are cast to int, e.g. test point (10, 20) and vertex (15, 18) give (5, -2).
        int nXStart = (int) (1.f * pPointToCheck.x);
        int nYStart = (int) (1.f * pPointToCheck.y);
        int x[] = new int[polySides];
        int y[] = new int[polySides];
        for (int n = 0; n < polySides; n++) {
            Point p = pPolygon.get(n);
            x[n] = (int) ((1.f * p.x) - nXStart);
            y[n] = (int) ((1.f * p.y) - nYStart);
        }

        int windingNo = 0,
                quadrant;

        // Starting from the last vertex makes the edge from the last vertex back to the first
        // count, so callers need not repeat the first vertex at the end.
        int lastx = x[polySides - 1];
        int lasty = y[polySides - 1];

        // Quadrants: 0 is x <= 0, y <= 0; 1 is x > 0, y <= 0; 2 is x > 0, y > 0; 3 is x <= 0, y >
        // 0. A vertex on an axis or at the origin falls into one of them through the <= tests.
        if (lasty <= 0)
            if (lastx <= 0)
                quadrant = 0;
            else
                quadrant = 1;
        else if (lastx <= 0)
            quadrant = 3;
        else
            quadrant = 2;

        for (int i = 0; i < polySides; i++) {
            int thisx = x[i],
                    thisy = y[i],
                    thisq;

            if (thisy <= 0)
                if (thisx <= 0)
                    thisq = 0;
                else
                    thisq = 1;
            else if (thisx <= 0)
                thisq = 3;
            else
                thisq = 2;

            // diff & 3 folds -3..3 into 0..3. A value of 1 (diff +1 or -3) is one step forward in
            // the order 0, 1, 2, 3, 0; a value of 3 (diff -1 or +3) is one step back. Example:
            // quadrant 3 to 0 gives -3 & 3 = 1, so windingNo++. A value of 2 is a jump to the
            // opposite quadrant.
            int diff = thisq - quadrant;
            switch (diff & 3) {
                case 0:
                    break;
                case 1:
                    windingNo++;
                    break;
                case 3:
                    windingNo--;
                    break;
                case 2:
                    /* Diff is 2, so could be either way */
                    int vec = thisy - lasty;
                    int cross = vec * thisx;
                    // Both sides equal exactly when the line through the two vertices passes
                    // through the origin, which is the test point, and the method then reports it
                    // as lying on the edge.
                    if ((thisx - lastx) * thisy == cross) {
                        // point lies on this edge
                        return 0;
                    }
                    // find out on which side of the point the edge passes
                    int dx = lastx - thisx;
                    // sideA and sideB are sign tests that together choose passedQ, the quadrant
                    // the edge crosses between the two opposite ones.
                    int sideA = (thisy * dx + cross < 0) ? -1 : 1;
                    int passedQ;
                    if (quadrant == 2 || quadrant == 0) {
                        int sideB = (dx + lasty - thisy < 0) ? -1 : 1;
                        passedQ = (sideA * sideB > 0) ? 3 : 1;
                    } else {
                        int sideB = (dx + thisy - lasty < 0) ? -1 : 1;
                        passedQ = (sideA * sideB > 0) ? 2 : 0;
                    }

                    // If passedQ is one step ahead of the old quadrant, the edge made two forward
                    // steps (+2); if it is one step behind, two back steps (-2).
                    switch ((passedQ - quadrant) & 3) {
                        case 1:
                            windingNo += 2;
                            break;
                        case 3:
                            windingNo -= 2;
                            break;
                    }
                    break;
            }

            // The current vertex becomes the start of the next edge.
            lastx = thisx;
            lasty = thisy;
            quadrant = thisq;
        }

        // one full turn in either direction
        if (windingNo == -4 || windingNo == 4)
            return 1;
        // A winding of 0 means the edges never circled the point, so it is outside.
        if (windingNo == 0)
            return KIND_OF_OUTSIDE;

        // A closed loop ends in the quadrant it started from, so the winding must be a multiple of
        // 4; anything else throws.
        if ((windingNo & (3)) != 0)
            throw new IllegalArgumentException(); /* cannot happen */
        return windingNo;
    }

    /**
     * Same winding-number test as the Point overload, applied to a Pos2D array, with the same
     * return values.
     */
    public static int isInsidePolygon(Pos2D pPointToCheck, Pos2D[] pPolygon) {
        final int KIND_OF_OUTSIDE = -1;
        int polySides = pPolygon.length;

        if (polySides == 0)
            return KIND_OF_OUTSIDE;

        // Test point and vertices are truncated to int, so fractional offsets under one unit are
        // lost before the quadrant tests.
        int nXStart = (int) (1.f * pPointToCheck.x);
        int nYStart = (int) (1.f * pPointToCheck.y);
        int x[] = new int[polySides];
        int y[] = new int[polySides];
        for (int n = 0; n < polySides; n++) {
            Pos2D p = pPolygon[n];
            x[n] = (int) ((1.f * p.x) - nXStart);
            y[n] = (int) ((1.f * p.y) - nYStart);
        }

        int windingNo = 0,
                quadrant;

        // The last vertex closes the polygon, as in the Point overload.
        int lastx = x[polySides - 1];
        int lasty = y[polySides - 1];

        if (lasty <= 0)
            if (lastx <= 0)
                quadrant = 0;
            else
                quadrant = 1;
        else if (lastx <= 0)
            quadrant = 3;
        else
            quadrant = 2;

        for (int i = 0; i < polySides; i++) {
            int thisx = x[i],
                    thisy = y[i],
                    thisq;

            if (thisy <= 0)
                if (thisx <= 0)
                    thisq = 0;
                else
                    thisq = 1;
            else if (thisx <= 0)
                thisq = 3;
            else
                thisq = 2;

            int diff = thisq - quadrant;
            // Quadrant steps count ±1, and opposite-quadrant jumps count ±2 or end on an edge, as
            // described in the Point overload.
            switch (diff & 3) {
                case 0:
                    break;
                case 1:
                    windingNo++;
                    break;
                case 3:
                    windingNo--;
                    break;
                case 2:
                    /* Diff is 2, so could be either way */
                    int vec = thisy - lasty;
                    int cross = vec * thisx;
                    if ((thisx - lastx) * thisy == cross) {
                        // point lies on this edge
                        return 0;
                    }
                    // find out on which side of the point the edge passes
                    int dx = lastx - thisx;
                    int sideA = (thisy * dx + cross < 0) ? -1 : 1;
                    int passedQ;
                    if (quadrant == 2 || quadrant == 0) {
                        int sideB = (dx + lasty - thisy < 0) ? -1 : 1;
                        passedQ = (sideA * sideB > 0) ? 3 : 1;
                    } else {
                        int sideB = (dx + thisy - lasty < 0) ? -1 : 1;
                        passedQ = (sideA * sideB > 0) ? 2 : 0;
                    }

                    switch ((passedQ - quadrant) & 3) {
                        case 1:
                            windingNo += 2;
                            break;
                        case 3:
                            windingNo -= 2;
                            break;
                    }
                    break;
            }

            lastx = thisx;
            lasty = thisy;
            quadrant = thisq;
        }

        // one full turn in either direction
        if (windingNo == -4 || windingNo == 4)
            return 1;
        if (windingNo == 0)
            return KIND_OF_OUTSIDE;

        if ((windingNo & (3)) != 0)
            throw new IllegalArgumentException(); /* cannot happen */
        return windingNo;
    }


    /**
     * Same winding-number test for a PointF array, with the same return values.
     */
    public static int isInsidePolygon(PointF pPointToCheck, PointF[] pPolygon) {
        final int KIND_OF_OUTSIDE = -1;
        int polySides = pPolygon.length;

        if (polySides == 0)
            return KIND_OF_OUTSIDE;

        // Truncation can merge nearby points, e.g. test point (0.6, 0.6) and vertex (0.9, 0.2)
        // both become (0, 0), so the vertex is placed at the origin in quadrant 0.
        int nXStart = (int) (1.f * pPointToCheck.x);
        int nYStart = (int) (1.f * pPointToCheck.y);
        int x[] = new int[polySides];
        int y[] = new int[polySides];
        for (int n = 0; n < polySides; n++) {
            PointF p = pPolygon[n];
            x[n] = (int) ((1.f * p.x) - nXStart);
            y[n] = (int) ((1.f * p.y) - nYStart);
        }

        int windingNo = 0,
                quadrant;

        // The last vertex closes the polygon, as in the other overloads.
        int lastx = x[polySides - 1];
        int lasty = y[polySides - 1];

        if (lasty <= 0)
            if (lastx <= 0)
                quadrant = 0;
            else
                quadrant = 1;
        else if (lastx <= 0)
            quadrant = 3;
        else
            quadrant = 2;

        for (int i = 0; i < polySides; i++) {
            int thisx = x[i],
                    thisy = y[i],
                    thisq;

            if (thisy <= 0)
                if (thisx <= 0)
                    thisq = 0;
                else
                    thisq = 1;
            else if (thisx <= 0)
                thisq = 3;
            else
                thisq = 2;

            int diff = thisq - quadrant;
            // Quadrant steps count ±1, and opposite-quadrant jumps count ±2 or end on an edge, as
            // in the Point overload.
            switch (diff & 3) {
                case 0:
                    break;
                case 1:
                    windingNo++;
                    break;
                case 3:
                    windingNo--;
                    break;
                case 2:
                    /* Diff is 2, so could be either way */
                    int vec = thisy - lasty;
                    int cross = vec * thisx;
                    if ((thisx - lastx) * thisy == cross) {
                        // point lies on this edge
                        return 0;
                    }
                    // find out on which side of the point the edge passes
                    int dx = lastx - thisx;
                    int sideA = (thisy * dx + cross < 0) ? -1 : 1;
                    int passedQ;
                    if (quadrant == 2 || quadrant == 0) {
                        int sideB = (dx + lasty - thisy < 0) ? -1 : 1;
                        passedQ = (sideA * sideB > 0) ? 3 : 1;
                    } else {
                        int sideB = (dx + thisy - lasty < 0) ? -1 : 1;
                        passedQ = (sideA * sideB > 0) ? 2 : 0;
                    }

                    switch ((passedQ - quadrant) & 3) {
                        case 1:
                            windingNo += 2;
                            break;
                        case 3:
                            windingNo -= 2;
                            break;
                    }
                    break;
            }

            lastx = thisx;
            lasty = thisy;
            quadrant = thisq;
        }

        // one full turn in either direction
        if (windingNo == -4 || windingNo == 4)
            return 1;
        if (windingNo == 0)
            return KIND_OF_OUTSIDE;

        if ((windingNo & (3)) != 0)
            throw new IllegalArgumentException(); /* cannot happen */
        return windingNo;
    }

    /**
     * Returns the z component of (A-B) x (C-B), twice the signed area of triangle ABC, whose sign
     * gives the turn at B and which is zero for collinear points. Example: A(0,0), B(1,0), C(1,1)
     * give BA = (-1,0) and BC = (0,1), so -1*1 - 0*0 = -1.
     */
    public static float CrossProductLength(float Ax, float Ay, float Bx, float By, float Cx, float Cy) {
        // Get the vectors' coordinates.
        float BAx = Ax - Bx;
        float BAy = Ay - By;
        float BCx = Cx - Bx;
        float BCy = Cy - By;

        // Calculate the Z coordinate of the cross product.
        return (BAx * BCy - BAy * BCx);
    }
}
