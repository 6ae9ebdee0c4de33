package android.calterix.com.library.locator.wifi.position_finder;

import android.calterix.com.library.locator.wifi.Wifi_RefPointCompact;
import android.calterix.com.library.locator.wifi.Wifi_Scan;

/**
 * One rating function of the position finder: calcCompact rates how well a reference point's scan
 * matches the current scan; the finder weights the ratings by each function's factor.
 */
abstract class Wifi_PositionFinderFunction {

	private final String functionName;
	private float factor = 1f;

	public Wifi_PositionFinderFunction(String functionName) {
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

	public abstract double calcCompact(Wifi_RefPointCompact rp, Wifi_Scan scan);

	public abstract void restart();
}
