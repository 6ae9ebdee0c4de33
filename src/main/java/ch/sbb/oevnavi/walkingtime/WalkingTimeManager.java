/*
 * Declares a static calculateWalkingTimes method whose body performs no work when called.
 */
package ch.sbb.oevnavi.walkingtime;

public class WalkingTimeManager {

    public static void calculateWalkingTimes() {
    }

}
