/*
 * Sends broadcast intents that announce three events: a BLE scan has started, the device count and
 * found beacons of a scan, and the scan interval.
 */
package android.calterix.com.library.locator;

import android.content.Context;
import android.content.Intent;
import android.calterix.com.library.locator.beacon.BeaconInfo;

public class Utils {
	public static void sendScanStartedBroadcastIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction("goinside.android.locator.NEW_BLE_SCAN_STARTED");
		context.sendBroadcast(intent);
	}

	public static void sendDeviceCountFoundBroadcastIntent(Context context, int deviceCount, BeaconInfo[] foundBeacons) {
		Intent intent = new Intent();
		intent.setAction("goinside.android.locator.BLE_SCAN_DEVICE_COUNT");
		// Receivers read these extras by the keys count and beacons.
		intent.putExtra("count", deviceCount);
		intent.putExtra("beacons", foundBeacons);
		context.sendBroadcast(intent);
	}

	public static void sendScanIntervalSetTo(Context context, int scanIntervalInMilis) {
		Intent intent = new Intent();
		intent.setAction("goinside.android.locator.BLE_SCAN_DURATION");
		// The interval is stored under the key duration, in milliseconds as passed in.
		intent.putExtra("duration", scanIntervalInMilis);
		context.sendBroadcast(intent);
	}

}
