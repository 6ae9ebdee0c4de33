/*
 * Projects a position onto a way's same-level line segments, returning either the projected point
 * or the distance from the position to it.
 */
package com.calterix.routes;

import com.calterix.geoitems.Pos3D;

class WayTools {

    public static float getDistanceToWay(WayResult way, Pos3D position) {
        float relPos = way.getLines().getRelLengthAt(position, 1E07f);
        Pos3D posOnWay = way.getLines().getPosAtPercentage(relPos);
        return position.distanceTo(posOnWay);
    }

    public static Pos3D getPosOnWay(WayResult way, Pos3D position) {
        float relPos = way.getLines().getRelLengthAt(position, 1E07f);
        return way.getLines().getPosAtPercentage(relPos);
    }
}
