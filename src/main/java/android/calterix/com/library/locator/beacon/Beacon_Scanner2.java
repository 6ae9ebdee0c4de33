package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.Utils;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the BLE scan: starts LE scanning on the BeaconScanThread and, once per scan interval,
 * hands the beacons collected in that interval to Beacon_ActScanResultProvider and announces them
 * with the Utils broadcasts.
 */
class Beacon_Scanner2 {

	/**
	 * Used while the region service has not told the interval (GlobalDataLocator holds -1).
	 */
	private static final int DEFAULT_SCAN_INTERVAL_IN_MSEC = 1000;

	private BeaconScanThread scanThread;
	private Timer timer;

	public synchronized void startScan() {
		if (timer != null) {
			return;
		}
		if (scanThread == null) {
			scanThread = new BeaconScanThread();
			scanThread.start();
		}
		sendToScanThread(1);

		int interval = GlobalDataLocator.getInstance().getScanIntervalInMsec();
		if (interval <= 0) {
			interval = DEFAULT_SCAN_INTERVAL_IN_MSEC;
		}
		final Context context = AppContextHolder.getInstance().getAppContext();
		Utils.sendScanIntervalSetTo(context, interval);
		Utils.sendScanStartedBroadcastIntent(context);
		timer = new Timer("BeaconScanInterval");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Beacon_Scan scan = scanThread.getScan();
				Beacon_ActScanResultProvider.getInstance().setRealScan(scan);
				Utils.sendDeviceCountFoundBroadcastIntent(context, scan.getNumBeacons(), scan.getBeaconInfos());
				Utils.sendScanStartedBroadcastIntent(context);
			}
		}, interval, interval);
	}

	public synchronized void stopScan() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (scanThread != null) {
			sendToScanThread(0);
		}
	}

	/**
	 * The thread's handler exists only once its looper runs, so this waits up to a second for it.
	 */
	private void sendToScanThread(int msg) {
		for (int i = 0; i < 100 && scanThread.mHandler == null; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (scanThread.mHandler != null) {
			scanThread.mHandler.sendEmptyMessage(msg);
		}
	}
}
