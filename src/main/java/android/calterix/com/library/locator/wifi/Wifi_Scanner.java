/*
 * Receives Wi-Fi scan-result broadcasts, turns each ScanResult into an AccessPointInfo inside a
 * Wifi_Scan handed to the provider through setRealScan, and keeps a bounded, time-ordered history
 * of raw results that can be replayed as a SimuWalk. startWifiScan registers the receiver and asks
 * for the first scan. Each received broadcast then asks for the next one, but only while the
 * device is moving and aliveCount was positive. A timer lowers aliveCount once per second, and
 * triggerScanWatchdog raises it again and forces a scan when it has run out or when timeOut
 * reaches zero. stopWifiScan unregisters, cancels the timer and clears running.
 */
package android.calterix.com.library.locator.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.math.MathLocator;
import android.calterix.com.library.locator.walksimu.SimuWalk;
import android.calterix.com.library.locator.walksimu.Wifi_WalkItem;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

class Wifi_Scanner extends BroadcastReceiver {
	/**
	 * Number of watchdog calls without a received broadcast before triggerScanWatchdog forces a
	 * new scan; onReceive and startWifiScan reset timeOut to this value.
	 */
	private static final int TIMEOUT = 5;
	/**
	 * The timer lowers aliveCount by one each second, so without a watchdog call scan chaining
	 * from onReceive stops about five seconds after the last refresh.
	 */
	private static final int MAX_ALIVE = 5; //in seconds
	public static final int MAX_RECORDER_COUNT = 100;
	/**
	 * Consecutive empty results ignored before an empty one is delivered: after 10 empty scans the
	 * counter is 0, and the 11th empty result is delivered as an empty Wifi_Scan and resets the
	 * counter to 10.
	 */
	private final int MAX_SKIP_EMPTY_SCAN = 10;
	private Timer watchDogTimer;
	private Wifi_ActScanResultProvider theWifiActScanResultProvider;
	boolean receiverRegistered = false;
	private WifiManager wifiManager;
	private boolean isWifiEnabled = false;
	private boolean running = false;
	private int aliveCount = MAX_ALIVE;
	private int timeOut = TIMEOUT;
	private int skipEmptyScan = MAX_SKIP_EMPTY_SCAN;
	/**
	 * Keyed by wall-clock milliseconds, so iteration runs oldest first; record caps it at
	 * MAX_RECORDER_COUNT entries.
	 */
	private TreeMap<Long, List<ScanResult>> recorder;
	boolean doRecord;

	public Wifi_Scanner(Wifi_ActScanResultProvider theWifiActScanResultProvider) {
		/**
		 * DecAlive Timer
		 */
		if (GlobalDataLocator.getInstance().isDebug())
			watchDogTimer = new Timer("Timer DecWifiScanAlive");
		else
			watchDogTimer = new Timer();
		// First tick after one second, then one per second; the counter stops at 0 and does not go
		// negative.
		watchDogTimer.schedule(new TimerTask() {
			public void run() {
				decrementAlive();
			}
		}, 1000, 1000);

		this.theWifiActScanResultProvider = theWifiActScanResultProvider;
	}

	public synchronized boolean isWifiEnabled() {
		return isWifiEnabled;
	}

	private synchronized int decrementAlive() {
		if (aliveCount > 0)
			aliveCount--;
		return aliveCount;
	}
	private synchronized int decrementTimeout() {
		if (timeOut > 0)
			timeOut--;
		return timeOut;
		}

	synchronized int getAliveCount() {
		return aliveCount;
	}

	public synchronized void startWifiScan(Context context) {
		// Reset on every call, even when already running, so a repeated start also postpones the
		// forced-scan watchdog.
		timeOut = TIMEOUT;

		if (wifiManager == null)
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Guarding on running keeps the receiver from being registered twice for one start.
		if (!running && wifiManager != null) {
			isWifiEnabled = wifiManager.isWifiEnabled();

			running = true;

			IntentFilter broadcastFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			context.registerReceiver(this, broadcastFilter);
			receiverRegistered = true;

			// A refused scan request re-reads the enabled state; an accepted one implies Wi-Fi is
			// on.
			if (!wifiManager.startScan()) {
				isWifiEnabled = wifiManager.isWifiEnabled();
			} else {
				isWifiEnabled = true;
			}

			// stopWifiScan cancels the timer and sets it to null, and a cancelled Timer cannot
			// take new tasks, so a restart after a stop needs a fresh one.
			if (watchDogTimer == null) {
				watchDogTimer = new Timer("Timer DecWifiScanAlive");
				watchDogTimer.schedule(new TimerTask() {
					public void run() {
						decrementAlive();
					}
				}, 1000, 1000);
			}

		}

	}

	/**
	 * alive is a candidate new aliveCount; it can only raise the current value, never lower it.
	 */
	public synchronized void triggerScanWatchdog(int alive) {
		restartScanIfNeeded(alive);
	}

	public synchronized void stopWifiScan(Context context) {

		if (receiverRegistered) {
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
				e.getMessage();
			}
			receiverRegistered = false;
		}


		if (watchDogTimer != null) {
			watchDogTimer.cancel();
			watchDogTimer=null;
		}

		wifiManager = null;
		running = false;
	}

	private void restartScanIfNeeded(int alive) {
		// Captured before any change, so both the restart test and the raise comparison use the
		// value from the start of this call.
		int a = aliveCount;
		

		if (running) {
			
			// Example: aliveCount has ticked down to 0 while moving; a scan is requested and
			// timeOut goes back to 5, then drops to 4 at the next line.
			if(wifiManager!=null && a<1 && LocationServiceManager.getInstance().isMoving()) {
				wifiManager.startScan();
				timeOut = TIMEOUT;
				
			}
			int to = decrementTimeout();
			// If no broadcast resets timeOut, five calls bring it to 0, and each later call
			// requests a scan until onReceive resets it.
			if(to<1 && LocationServiceManager.getInstance().isMoving()) {
			
				wifiManager.startScan();
			}

			// Example: a = 0 and alive = 5 sets aliveCount to 5, so scan chaining in onReceive
			// resumes.
			if (alive > a)
				aliveCount = alive;

			isWifiEnabled = wifiManager.isWifiEnabled();
		}
	}

	private void record(List<ScanResult> list) {
		if (recorder == null)
			recorder = new TreeMap<>();

		Date d = new Date();
		// Two lists recorded in the same millisecond share a key, and the later one replaces the
		// earlier.
		long l = d.getTime();
		recorder.put(new Long(l), list);

		// After the 101st entry, the smallest key, which is the oldest timestamp, is dropped.
		if (recorder.size() > MAX_RECORDER_COUNT) {
			Long o = recorder.firstKey();
			recorder.remove(o);
		}
	}

	public synchronized SimuWalk createVirtualWalkFromRecorder() {
		SimuWalk w = new SimuWalk();

		if (recorder != null) {
			// TreeMap keys iterate in ascending time, so the walk items come out in the order they
			// were recorded; with nothing recorded the walk is empty.
			Collection<Long> times = recorder.keySet();
				Iterator<Long> it = times.iterator();

			while (it.hasNext()) {
				Long timeStamp = it.next();
				List<ScanResult> list = recorder.get(timeStamp);
				w.add(new Wifi_WalkItem(timeStamp.longValue(), list));
			}
		}

		return w;
	}

	public synchronized void onReceive(Context c, Intent intent) {
		// While stationary the whole broadcast is ignored, including the timeOut reset and the
		// next scan request.
		if (!LocationServiceManager.getInstance().isMoving())
			return;

		timeOut = TIMEOUT; // Wenn Empfangen wurde, dann wird Timeout reseted

		// The alive count at entry decides below whether another scan is chained.
		int a = aliveCount;

		String action = intent.getAction();

		if (!action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
			return;
		}

		if(wifiManager == null) {
			// Covers a broadcast that arrives after stopWifiScan has cleared wifiManager.
			wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		}

 		List<ScanResult> m_scanResults = wifiManager.getScanResults();
      
        if (m_scanResults == null) {
			return;
		}
		
		int numberOfResults = m_scanResults.size();

		if(numberOfResults>0 || skipEmptyScan<1) {
			Wifi_Scan scan = new Wifi_Scan();
			AccessPointInfo[] translated = new AccessPointInfo[numberOfResults];
	
			// An exception for one entry ends the loop, so the scan keeps only the entries before
			// it and later slots of translated stay null.
			for (int i=0; i<numberOfResults; i++) {
				try {
					ScanResult scanEntry = m_scanResults.get(i);
	
					AccessPointInfo wifiApInfo = new AccessPointInfo();
					int channel = MathLocator.frequToChannel (scanEntry.frequency);
					wifiApInfo.setChannel(channel);
					wifiApInfo.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE.getCode());
					wifiApInfo.setHidden(false);
					wifiApInfo.setSignalStrength(MathLocator.transformWifiSignalStrengthToPercentage(scanEntry.level));
					wifiApInfo.setSsid(scanEntry.SSID);
					wifiApInfo.setWeb(true);
					int level = scanEntry.level;
					wifiApInfo.setRssi(level);
					wifiApInfo.setSignalStrength(MathLocator.transformWifiSignalStrengthToPercentage(level));
					MacAddress mac = new MacAddress(scanEntry.BSSID);
					wifiApInfo.setMacAddress(mac);
	
					translated[i] = wifiApInfo;
	
					try {
						scan.addAP(wifiApInfo);
					} catch (Exception e) {
						e.getMessage();
					}
	
				} catch (Exception e) {
					break;
				}
			}
			// Any delivered scan, even an empty one after the skip limit, restores the full skip
			// allowance.
			skipEmptyScan = MAX_SKIP_EMPTY_SCAN;
			theWifiActScanResultProvider.setRealScan(scan);
			record(m_scanResults);
		}
		else {
			// skip empty scans
			if(skipEmptyScan>0)
				skipEmptyScan--;
			else
				skipEmptyScan=0;
		}

		try {

			// Chaining needs the scanner still running and a positive alive count at entry; once
			// the timer has reached 0, only the watchdog restarts scanning.
			if(running && a>0) {

				if (LocationServiceManager.getInstance().isMoving()) {
					if (!wifiManager.startScan()) {
						isWifiEnabled = wifiManager.isWifiEnabled();
					} else {
						isWifiEnabled = true;
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
