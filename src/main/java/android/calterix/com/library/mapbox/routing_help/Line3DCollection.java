/*
 * Treats an ordered chain of Line3D segments as one path whose length is the sum of the segment
 * lengths. A position is matched to the nearest segment through distanceTo. A length or fraction
 * along the path is turned back into a point by walking the segments in insertion order.
 */
package android.calterix.com.library.mapbox.routing_help;

import java.io.Serializable;
import java.util.ArrayList;

public class Line3DCollection implements Serializable {
    private ArrayList<Line3D> items;
    public Line3DCollection() {
        items = new ArrayList<Line3D>();
    }
    public void add(Line3D l3d)
    {
        items.add(l3d);
    }
    /**
     * Recomputed on every call; 0 when the collection is empty.
     */
    public float getLength()
    {
        float l = 0;
        for (Line3D l3d : items) {
            l+=l3d.getLength();
        }
        return l;
    }

    /**
     * Because of <=, a tie goes to the later segment; null when the collection is empty.
     */
    protected Line3D getBestLine(Pos3D pos)
    {
        float dis = Float.POSITIVE_INFINITY;
        Line3D bl = null;
        for (Line3D l3d : items) {
            float d = l3d.distanceTo(pos);
            if (d<=dis)
            {
                dis = d;
                bl = l3d;
            }
            l3d.getLength();
        }
        return bl;
    }

    public float getDistance(Pos3D pos)
    {
        float dis = Float.POSITIVE_INFINITY;
        for (Line3D l3d : items) {
            float d = l3d.distanceTo(pos);
            if (d<dis)
            {
                dis = d;
            }
        }
        return dis;
    }

    /**
     * Returns the match's distance along the path as a fraction of the total length; only segments
     * within disAllowance count, ties go to the later one, and the result is 0 if none qualify.
     * With lengths 10 and 30 and a match at relative position 0.5 on the second, the result is (10
     * + 15) / 40 = 0.625.
     */
    public float getRelLengthAt(Pos3D pos, float disAllowance)
    {
        float tLen = 0;
        float bestRel = 0;
        float dis = disAllowance;
        for (Line3D l3d : items) {
            float d = l3d.distanceTo(pos);
            if (d<=dis)
            {
                dis = d;
                bestRel = (tLen + (l3d.getRelPosition(pos)*l3d.getLength())) / (getLength());
            }
            tLen+=l3d.getLength();
        }
        return bestRel;
    }

    /**
     * Clamps val to [0, total], then subtracts whole segment lengths until one segment holds the
     * remainder: with lengths 10 and 30, val 25 leaves 15, giving the second segment's point at
     * 0.5.
     */
    public Pos3D getPosAtLength(float val)
    {
        if (val<0) val = 0;
        if (val>getLength()) val = getLength();
        for (Line3D l3d : items) {
            if (val>l3d.getLength()) {
                val -= l3d.getLength();
            }
            else{
                return l3d.getPercentagePos(val/l3d.getLength());
            }
        }
        return items.get(items.size()-1).pos2;
    }
    public Pos3D getPosAtPercentage(float perc)
    {
        if (perc<0) perc = 0;
        if (perc>1) perc = 1;
        perc *= getLength();
        return getPosAtLength(perc);
    }
}
