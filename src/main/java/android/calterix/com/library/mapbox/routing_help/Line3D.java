package android.calterix.com.library.mapbox.routing_help;

import java.io.Serializable;

public class Line3D implements Serializable{

    public final Pos3D pos1, pos2;
    public final float z;
    public final double a, t;
    public final double alphaInRadians;

    /**
     * z comes from pos1 only. a and t are the slope and y-intercept; for a vertical line the
     * division by zero makes them infinite or NaN, so f must not be used then.
     */
    public Line3D(Pos3D pos1, Pos3D pos2) {
        this.z = pos1.z;
        this.pos1 = pos1;
        this.pos2 = pos2;

        a = ((pos1.y-pos2.y) / (pos1.x-pos2.x));
        t = pos1.y - (a*pos1.x);

        // Winkel zwischen der x-Achse und der Linie:
        alphaInRadians = Math.atan2(pos2.y-pos1.y, pos2.x-pos1.x);
    }

    protected boolean isVerticalLine(){
        return pos1.x == pos2.x;
    }

    protected boolean isHorizontalLine() {
        return pos1.y == pos2.y;
    }

    /**
     * fProz 0 gives pos1, 1 gives pos2, 0.5 the midpoint; values outside 0..1 extrapolate.
     */
    public Pos3D getPercentagePos(float fProz) {
        float fX = pos1.x + ((pos2.x-pos1.x) * fProz);
        float fY = pos1.y + ((pos2.y-pos1.y) * fProz);

        return new Pos3D(fX, fY, pos1.getZ());
    }

    public float getLength() {
        return (float) GeoMath.distance(pos1, pos2);
    }

    public float getWidth() {
        return Math.abs(pos1.x - pos2.x);
    }

    public float getHeight() {
        return Math.abs(pos1.y - pos2.y);
    }

    public boolean containsX(float x) {
        float fXLeft = Math.min(pos1.x, pos2.x);
        float fXRight = Math.max(pos1.x, pos2.x);

        if (x < fXLeft)
            return false;
        if (x > fXRight)
            return false;
        return true;
    }

    public boolean containsY(float y) {
        float fYTop = Math.min(pos1.y, pos2.y);
        float fYBottom = Math.max(pos1.y, pos2.y);

        if (y < fYTop)
            return false;
        if (y > fYBottom)
            return false;
        return true;
    }

    public float f(float x) {
        return (float) ((a*x) + t);
    }

    /**
     * Provides the distance from a given Point to this Line3D
     * @param point The point to check
     * @return The distance to the point or Infinity, if it is on an other level.
     */
    public float distanceTo(Pos3D point) {
        // Points on another level count as infinitely far, so a minimum taken over lines never
        // picks them.
        if(point.z != z){
            return Float.POSITIVE_INFINITY;
        }
        // The endpoints cover the case where the foot point lies outside the segment.
        double min = Math.min(GeoMath.distance(point, pos1), GeoMath.distance(point, pos2));
        Pos3D px = getInteresctionPointOnLine(point);
        if(px != null){
            min = Math.min(GeoMath.distance(point, px), min);
        }
        return (float) min;
    }

    /**
     * Fraction along the line of the projected point, taken on the wider axis to avoid dividing by
     * a small span. Points with no foot on the segment snap to 0 or 1, whichever endpoint is
     * nearer.
     */
    public float getRelPosition(Pos3D pos) {
        Pos3D pos2d = getInteresctionPointOnLine(pos);

        if (pos2d != null) {
            float fRel;
            if (getWidth() > getHeight()) { // horizontal line?
                fRel = pos2d.x-pos1.x;
                fRel /= (pos2.x-pos1.x);
            }
            else { // else vertical line
                fRel = pos2d.y-pos1.y;
                fRel /= (pos2.y-pos1.y);
            }

            return fRel;
        }

        if (GeoMath.distance(pos, pos1) < GeoMath.distance(pos, pos2))
            return 0;

        return 1;
    }

    /**
     * returns the point on this line which is closest to the given point o
     * o must lie in the same z plane
     * @param o the point to project onto this line
     * @return the foot point on this segment, or null if o is on another level or the foot point lies outside the segment
     */
    public Pos3D getInteresctionPointOnLine(Pos3D o) {
        if (o.z != z)
            return null;

        Pos3D pos3D;
        if (isVerticalLine()) {
            pos3D = new Pos3D(pos1.x, o.y, z);
        } else {
            if(isHorizontalLine()) {
                pos3D = new Pos3D(o.x, pos1.y, z);
            }
            else {
                // if not vertical or horizontal line:
                // intersect this line with the perpendicular through "o"

                // remember: tan(a) = height/width
                // it is tangent(angle) = opposite / adjacent

                // Winkelberechnung der senkrechten Linie
                double alphaRotated = alphaInRadians + (Math.PI/2);

                // lotrechte Linie hat den t-Wert des Schnittpunktes
                // mit der y-Achse des Koordinatensystems
                double n = (float) (o.y - (Math.tan(alphaRotated) * o.x));

                // Solves a*x + t = tan(alphaRotated)*x + n. For y=x and o=(2,0): tan is -1, n is
                // 2, so x = 2/2 = 1 and the foot is (1,1).
                float x = (float) ((n - t) / (a - Math.tan(alphaRotated)));
                float y = f(x);

                // Und wir haben einen Schnittpunkt!
                pos3D = new Pos3D(x, y, z);
                // Bislang noch keine Prüfung ob Pos3D auf unser Liniensegment passt, aber das machen wir gleich
            }
        }

        // The segment's bounding box rejects feet that lie on the infinite line but beyond either
        // endpoint.
        if (!containsX(pos3D.x))
            return null;
        if (!containsY(pos3D.y))
            return null;

        return pos3D;
    }

}
