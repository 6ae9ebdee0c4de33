/*
 * An axis-aligned rectangle in relative coordinates, with top as the smaller y and bottom as the
 * larger. Containment tests include the edges. The intersection test combines corner checks with a
 * final overlap test on both axes.
 */
package com.calterix.geoitems;

public class RelRect {
    public double left, top, right, bottom;

    public RelRect(){}

    /**
     * Orders the coordinates so that left <= right and top <= bottom whatever the point order: (5,
     * 2) and (1, 8) give left 1, top 2, right 5, bottom 8.
     */
    public RelRect(RelPoint p1, RelPoint p2)
    {
        left = Math.min(p1.x, p2.x);
        right = Math.max(p1.x, p2.x);
        top = Math.min(p1.y, p2.y);
        bottom = Math.max(p1.y, p2.y);
    }

    public boolean contains(double x, double y)
    {
        if (x<left) return false;
        if (x>right) return false;
        if (y<top) return false;
        if (y>bottom) return false;
        return true;
    }
    /**
     * Checking two opposite corners is enough when r keeps left <= right and top <= bottom.
     */
    public boolean contains(RelRect r)
    {
        if (!contains(r.left, r.top))return false;
        if (!contains(r.right, r.bottom))return false;
        return true;
    }
    /**
     * True when either rectangle contains the other, any corner of one lies inside the other, or
     * their edges cross.
     * Rectangles that only touch count as intersecting.
     */
    public boolean interescts(RelRect r)
    {
        if (contains(r)) return true;
        if (r.contains(this)) return true;

        if (contains(r.left, r.top)) return true;
        if (contains(r.left, r.bottom)) return true;
        if (contains(r.right, r.top)) return true;
        if (contains(r.right, r.bottom)) return true;

        if (r.contains(left, top)) return true;
        if (r.contains(left, bottom)) return true;
        if (r.contains(right, top)) return true;
        if (r.contains(right, bottom)) return true;
        // Catches crossings with no corner inside either rectangle: (0,4)-(10,6) and (4,0)-(6,10)
        // pass all four interval tests, since 0 <= 6, 4 <= 10, 4 <= 10 and 0 <= 6.
        return left <= r.right && r.left <= right && top <= r.bottom && r.top <= bottom;
    }

    @Override
    public String toString() {
        return "RelRect{" + "[("+left+"|"+top+")->("+right+"|"+bottom+")]" +'}';
    }
}
