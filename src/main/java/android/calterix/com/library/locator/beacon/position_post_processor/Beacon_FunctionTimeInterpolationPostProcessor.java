/*
 * Smooths the top position over time by moving a remembered position part of the way toward each
 * new raw position, with the step limited by a walking-speed bound. The instance holds the state
 * shared across calls: the last smoothed position, the last timestamp and the error terms. One
 * instance must therefore see successive scans in order. Missing history, a gap of more than 30
 * seconds or an invalid distance restarts the filter, which then passes the raw position through
 * unchanged.
 */
package android.calterix.com.library.locator.beacon.position_post_processor;

import android.calterix.com.library.locator.beacon.Beacon_Position;
import android.calterix.com.library.locator.beacon.Beacon_PositionProvider;
import android.calterix.com.library.locator.math.Pos3D;

import java.util.ArrayList;

class Beacon_FunctionTimeInterpolationPostProcessor extends Beacon_PositionPostProcessorFunction {
    private Pos3D oldPos;

    private double dFactor = 0;
    private double pFactor = 0;

    /**
     * Sentinel gap returned on the first call; at 10E9 seconds it always exceeds
     * maxDeltaTForRestart and so forces a restart.
     */
    private final double MAX_DOUBLE = 10E9;

    private double errX;
    private double errY;

    private double integralX = 0;
    private double integralY = 0;

    // max speed: 10 km/h in meters per second
    private double kmHourToMeterSec = 0.28;
    /**
     * 10 * 0.28 gives 2.8 m/s, the largest correction distance granted per second of elapsed time.
     */
    private double maxSpeedInMeterPerSec = 10 * kmHourToMeterSec;

    // Never use older than 30 sec positions but restart.
    private double maxDeltaTForRestart = 30;

    private double oldTime = 0;

    public Beacon_FunctionTimeInterpolationPostProcessor() {
        super("TimeInterpolationPostProcessor");
        errX = 0;
        errY = 0;
        oldTime = 0;
        pFactor = 0.15;
        dFactor = 0.1;
    }

    /**
     * Seconds since the last call, at least 1ms.
     */
    private double deltaT(double currentTime) {

        // oldTime is advanced on every call, so deltaT must run exactly once per step.
        if (oldTime == 0) {
            oldTime = currentTime;
            return MAX_DOUBLE;
        }

        double dt = currentTime - oldTime;
        if (dt < 0.001) {
            dt = 0.001;
        }
        oldTime = currentTime;
        return dt;
    }

    /**
     * Makes the raw position the new anchor and clears the error and integral terms.
     */
    private void restart(Pos3D realPos, double currentTimeSec) {
        oldPos = realPos;
        integralX = 0;
        integralY = 0;
        errX = 0;
        errY = 0;
        oldTime = currentTimeSec;
    }

    private void integrate(double dt) {
        integralX += errX * dt;
        integralY += errY * dt;
    }

    private void calcNewDeltaErr(Pos3D newRealPos, Pos3D newModPos) {
        errX = newRealPos.getX() - newModPos.getX();
        errY = newRealPos.getY() - newModPos.getY();
    }

    /**
     * main method
     *
     * @param realPosition Rohposition
     * @return the smoothed position
     */
    private Pos3D createTaktPos(Pos3D realPosition) {
        double dt;

        double currentTime = System.currentTimeMillis() / 1000.0;
        // deltaT runs before the checks below, so the timestamp advances even when the step ends
        // in a restart.
        dt = deltaT(currentTime);
        Beacon_Position oldRealPos = Beacon_PositionProvider.getInstance().getBeaconOldPosition();

        if (oldRealPos == null) {
            restart(realPosition, currentTime);
            return realPosition;
        }

        if (oldPos == null) {
            restart(realPosition, currentTime);
            return realPosition;
        }

        // restart after 30 sec.
        if (dt > maxDeltaTForRestart) {
            restart(realPosition, currentTime);
            return realPosition;
        }
        integrate(dt);

        // Max Ausgleichsterm to our synth motion.
        double factorMax = maxSpeedInMeterPerSec * dt;
        // We missed:
        double xDiff = realPosition.getX() - oldPos.getX();
        double yDiff = realPosition.getY() - oldPos.getY();

        double differenzNorm = (Math.sqrt(xDiff * xDiff + yDiff * yDiff));
        if (Double.isNaN(differenzNorm)) {
            // invalide= restart;
            oldPos = null;
            restart(realPosition, currentTime);
            return realPosition;
        }
        // compensate it:
        double f_Gesamt = pFactor;
        // The gain is pFactor plus dFactor scaled by how much of the jump fits into the allowed
        // distance; with factors 0.15 and 0.1, dt of 1 s and a 5.6 m jump, the ratio is 0.5, the
        // gain 0.2 and the step 1.12 m, while a 1 m jump uses the full 0.25.
        if (differenzNorm > factorMax) {
            double positionenAB_verhaeltnis = factorMax / differenzNorm;
            f_Gesamt += dFactor * positionenAB_verhaeltnis;
        } else {
            f_Gesamt += dFactor;
        }

        double dX_Cor = xDiff * f_Gesamt;
        double dY_Cor = yDiff * f_Gesamt;
        Pos3D newModPos = new Pos3D();
        newModPos.setX((float) (oldPos.getX() + dX_Cor));
        newModPos.setY((float) (oldPos.getY() + dY_Cor));
        // Height is carried over from the anchor, so z stays as it was set by the last restart.
        newModPos.setZ(oldPos.getZ());

        // The gap between the raw and the smoothed position is kept for the next step's integrate
        // call.
        calcNewDeltaErr(realPosition, newModPos);

        oldPos = newModPos;
        return newModPos;
    }


    @Override
    public ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> beacon_positions) {
    	// An empty list is passed through unchanged.
    	if(beacon_positions.size() == 0)
    		return beacon_positions;

        Beacon_Position p = beacon_positions.get(0);
        if (p != null) {
            // 0,0 is no ref point, but it happens to occur.
            if ((p.getX() == 0 && p.getY() == 0)) {
                // Returning an empty list here makes doPostProcessing return null for this scan.
                return new ArrayList<Beacon_Position>();
            }
            Pos3D newP = createTaktPos(p.getPos3D());
            p.setX(newP.getX());
            p.setY(newP.getY());

            return beacon_positions;
        } else {
            return new ArrayList<Beacon_Position>();
        }
    }

    public double getdFactor() {
        return dFactor;
    }

    public void setdFactor(double dFactor) {
        this.dFactor = dFactor;
    }

    public double getpFactor() {
        return pFactor;
    }

    public void setpFactor(double pFactor) {
        this.pFactor = pFactor;
    }

    @Override
    public void restart() {
        // Clearing the anchor makes the next createTaktPos call restart from the raw position.
        oldPos = null;
    }
}
