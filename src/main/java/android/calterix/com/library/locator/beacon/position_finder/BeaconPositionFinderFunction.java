package android.calterix.com.library.locator.beacon.position_finder;

import android.calterix.com.library.locator.beacon.Beacon_RefPoint;
import android.calterix.com.library.locator.beacon.Beacon_Scan;

/**
 * One rating function of the position finder: calc rates how well a reference point's scan
 * matches the current scan; the finder weights the ratings by each function's factor.
 */
abstract class BeaconPositionFinderFunction {

    private final String functionName;
    private float factor = 1f;

    public BeaconPositionFinderFunction(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public abstract double calc(Beacon_RefPoint rp, Beacon_Scan scan);

    public abstract void restart();
}
