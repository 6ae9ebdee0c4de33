package android.calterix.com.library.locator.pressure;

import android.calterix.com.library.locator.math.MathLocator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Learns how air pressure maps to height at the current place: each height assigned from a good
 * position fix (assignHeight) is paired with the pressure measured then, one "pole" per metre of
 * height. From the poles it gives the pressure at height 0 (the offset, so that
 * relPressureToHeight(pressure - offset) is the height) and the measured slope in m/hPa.
 */
public class Pressure_LevelWatcher {

	/**
	 * A pole keeps at most this much weight, so newer readings still move it (weather drift).
	 */
	private static final float MAX_POLE_WEIGHT = 10f;

	private static class Pole {
		float height;
		float pressure;
		float weight;
	}

	private final Pressure_ActScanResultProvider provider;
	private final TreeMap<Integer, Pole> poles = new TreeMap<Integer, Pole>();

	Pressure_LevelWatcher(Pressure_ActScanResultProvider provider) {
		this.provider = provider;
	}

	/**
	 * Pairs the height (m) with the current pressure, weighted by the fix's quality (0..1).
	 * Ignored while no pressure is measured.
	 */
	public void assignHeight(float height, float quality) {
		float pressure = provider.getPressure();
		if (pressure <= 0 || quality <= 0) {
			return;
		}
		synchronized (this) {
			int key = Math.round(height);
			Pole pole = poles.get(key);
			if (pole == null) {
				pole = new Pole();
				pole.height = height;
				pole.pressure = pressure;
				pole.weight = quality;
				poles.put(key, pole);
				return;
			}
			float weight = pole.weight + quality;
			pole.height = (pole.height * pole.weight + height * quality) / weight;
			pole.pressure = (pole.pressure * pole.weight + pressure * quality) / weight;
			pole.weight = Math.min(weight, MAX_POLE_WEIGHT);
		}
	}

	/**
	 * The pressure (hPa) at height 0: the weighted mean over the poles of pressure plus the
	 * pressure difference of its height. The current pressure while there is no pole.
	 */
	public synchronized float getPressureOffset() {
		float sum = 0, weights = 0;
		for (Pole pole : poles.values()) {
			sum += (pole.pressure - pressureDifference(pole.height)) * pole.weight;
			weights += pole.weight;
		}
		if (weights <= 0) {
			return provider.getPressure();
		}
		return sum / weights;
	}

	/**
	 * The weighted least-squares slope of height over pressure (m/hPa) across the poles; the
	 * standard atmosphere's slope while fewer than two poles differ in pressure.
	 */
	public synchronized float getSlope() {
		float standard = MathLocator.relPressureToHeight(1);
		float weights = 0, meanP = 0, meanH = 0;
		for (Pole pole : poles.values()) {
			weights += pole.weight;
			meanP += pole.pressure * pole.weight;
			meanH += pole.height * pole.weight;
		}
		if (weights <= 0) {
			return standard;
		}
		meanP /= weights;
		meanH /= weights;
		float cov = 0, var = 0;
		for (Pole pole : poles.values()) {
			cov += pole.weight * (pole.pressure - meanP) * (pole.height - meanH);
			var += pole.weight * (pole.pressure - meanP) * (pole.pressure - meanP);
		}
		if (var < 1e-6f) {
			return standard;
		}
		return cov / var;
	}

	public synchronized String[] dumpPoles() {
		ArrayList<String> lines = new ArrayList<String>();
		for (Pole pole : poles.values()) {
			lines.add(String.format(Locale.US, "height=%.1f pressure=%.2f weight=%.1f", pole.height, pole.pressure, pole.weight));
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * The pressure difference (hPa) that goes with a height difference (m), the inverse of
	 * MathLocator.relPressureToHeight.
	 */
	private static float pressureDifference(float height) {
		return height / MathLocator.relPressureToHeight(1);
	}
}
