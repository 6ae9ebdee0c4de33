/*
 * Adds a z value to the inherited x/y point, but distance, sameness and bearing use only x and y.
 */
package android.calterix.com.library.mapbox.routing_help;

import com.calterix.geoitems.Pos2D;

import java.io.Serializable;

public class Pos3D extends Pos2D implements Serializable {
    public Pos3D()
    {
        super();
    }
    public Pos3D(float x, float y, float z)
    {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float z = 0;

    public float getZ()
    {
        return z;
    }
    public void setZ(float z)
    {
        this.z = z;
    }
    public float distanceTo(Pos3D p)
    {
        float dx = p.x - x;
        float dy = p.y - y;
        float dis = (float)Math.sqrt((dx*dx)+(dy*dy));
        return dis;
    }
    public boolean isSameAs(Pos3D p, float allowance)
    {
        float dis = distanceTo(p);
        // Strict less-than, so a distance equal to allowance is not the same point.
        return dis<allowance;
    }
    /**
     * Degrees in (-180, 180], with 0 toward +x; y is negated, so dx 0 and dy -1 give atan2(1, 0) =
     * 90.
     */
    public float bearingTo(Pos3D other )
    {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) (Math.atan2(-dy,dx)*180.0/Math.PI);// rad-> deg
    }

    public String toString()
    {
        return String.format("%f,%f,%f", x, y, z);
    }
}
