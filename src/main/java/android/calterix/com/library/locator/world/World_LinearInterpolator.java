/*
 * Builds intermediate positions on the straight line between two positions; x, y and accuracy are
 * blended, and the other fields keep their constructor defaults.
 */
package android.calterix.com.library.locator.world;

import java.util.ArrayList;

class World_LinearInterpolator {

    public ArrayList<World_Position> createInterpolationPoints(World_Position pos1, World_Position pos2) {
        ArrayList<World_Position> result = new ArrayList<World_Position>();
        if (pos1 == null)
            return result;
        if (pos2 == null)
            return result;

        // Eight points at fractions 0.1 to 0.8, with neither endpoint included; for x from 0 to 10
        // this gives 1, 2, …, 8.
        for (int i = 1; i < 9; i++) {
            float step = i / 10f;
            World_Position temp = new World_Position();

            temp.x = pos1.x + step * (pos2.x - pos1.x);
            temp.y = pos1.y + step * (pos2.y - pos1.y);

            temp.accuracyInMeters = pos1.accuracyInMeters + step * (pos2.accuracyInMeters - pos1.accuracyInMeters);

            result.add(temp);
        }

        return result;
    }

}
