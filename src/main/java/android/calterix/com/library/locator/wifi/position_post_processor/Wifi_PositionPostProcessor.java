package android.calterix.com.library.locator.wifi.position_post_processor;

import android.calterix.com.library.locator.interfaces.ISettingsChanged;
import android.calterix.com.library.locator.wifi.Wifi_Position;

import java.util.ArrayList;

/**
 * Last step of the Wi-Fi positioning: picks the position handed on from the candidates, which
 * the finder has sorted best first.
 */
public class Wifi_PositionPostProcessor implements ISettingsChanged {

	private Wifi_PositionPostProcessorSettings settings;

	@Override
	public synchronized void notifySettingsChanged(String key, String value) {
		if (settings == null) {
			settings = new Wifi_PositionPostProcessorSettings();
		}
		settings.doApplyAndReturnChanged(key, value);
	}

	/**
	 * The best candidate, or null when there is none.
	 */
	public Wifi_Position doPostProcessing(ArrayList<Wifi_Position> positions) {
		if (positions == null || positions.size() == 0) {
			return null;
		}
		return positions.get(0);
	}

	public String[] dumpSettings() {
		if (settings != null) {
			return settings.dumpSettings();
		}
		return new String[0];
	}
}
