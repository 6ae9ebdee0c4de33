/*
 * A Pos2D with an added z value; distance and bearing use only x and y.
 */
package com.calterix.geoitems;

public class Pos3D extends Pos2D {
    public float z = 0.f;

    public Pos3D() {
    }

    public Pos3D(float newX, float newY, float newZ) {
        super();
        this.x = newX;
        this.y = newY;
        this.z = newZ;
    }

    public float getZ() {
        return this.z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    /**
     * Planar distance in x and y only, so points that differ just in z compare as equal in
     * isSameAs.
     */
    public float distanceTo(Pos3D p) {
        float dx = p.x - this.x;
        float dy = p.y - this.y;
        return (float) (Math.sqrt(dx * dx + dy * dy));
    }

    public boolean isSameAs(Pos3D p, float precision) {
        return this.distanceTo(p) < precision;
    }

    /**
     * Degrees counter-clockwise from the +x axis with y negated, so on a y-down grid a point
     * straight above gives 90; the range is -180 to 180.
     */
    public float bearingTo(Pos3D p) {
        return (float) (Math.atan2(-(p.y - this.y), (p.x - this.x)) * 180 / Math.PI);
    }

    @Override
    public String toString() {
        return String.format("%f,%f,%f", this.x, this.y, this.z);
    }
}
