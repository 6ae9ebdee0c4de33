/*
 * Angle helpers working in degrees. getPositiveAngleBetween gives the angle from angle1 to angle2
 * within [0, 360). The other two methods build on it.
 */
package ch.sbb.oevnavi.route.routing;

public class MathDegrees {

    public static double getNegativeAngleBetween(double angle1, double angle2)
    {
        return 360.0 - getPositiveAngleBetween(angle1, angle2);
    }

    public static boolean isCCW(double angle1, double angle2)
    {
        return getPositiveAngleBetween(angle1, angle2) < 180;
    }

    public static double getPositiveAngleBetween(double angle1, double angle2)
    {
        double result = angle2 - angle1;
        // Example: angle1=350 and angle2=10 give -340, and adding 360 once yields 20.
        if (result < 0.0){
            return result + 360.0;
        }
        return result % 360.0;
    }
}
