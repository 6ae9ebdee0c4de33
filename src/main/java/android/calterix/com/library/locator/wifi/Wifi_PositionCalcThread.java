package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.DebugHolder;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.level.LevelQualityWatcher;
import android.calterix.com.library.locator.wifi.ap_processor.Wifi_ApProcessor;
import android.calterix.com.library.locator.wifi.position_finder.Wifi_PositionFinder;
import android.calterix.com.library.locator.wifi.position_post_processor.Wifi_PositionPostProcessor;
import android.calterix.com.library.locator.wifi.ref_point_pool_processor.Wifi_RefPointPoolProcessor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Thread, in welchem die Wifi-Lokation ermittelt wird. Dabei werden die
 * Wifi-Scans ausgewertet.
 * 
 */
public class Wifi_PositionCalcThread implements Runnable {

	/**
	 * Singleton.
	 */
	private static Wifi_PositionCalcThread instance;

	private int applyScanResultCount = 0;

	public static Wifi_PositionCalcThread getInstance() {
		if (instance == null) {
			instance = new Wifi_PositionCalcThread();
		}
		return instance;
	}

	/**
	 * Der Thread, in welcher das Wifi-Lokationsverfahren durchgeführt wird.
	 */
	private volatile Thread threadWifiPos;
	/**
	 * Flag, ob der Thread laufen soll.
	 */
	private volatile boolean doRun = false;
	/**
	 * Prozessor, der die APs für das Wifiverfahren aufbereitet (z.B. Mittelung)
	 */
	private final Wifi_ApProcessor apProcessor = new Wifi_ApProcessor();
	/**
	 * Prozessor, um die Referenzpunkte aufbereiten.
	 */
	private final Wifi_RefPointPoolProcessor refPointPoolProcessor = new Wifi_RefPointPoolProcessor();
	/**
	 * Prozessor, um die mögliche Position zu ermitteln.
	 */
	private final Wifi_PositionFinder positionFinder = new Wifi_PositionFinder();
	/**
	 * Prozessor, um die Position weiter zu verifizieren, anzupassen, bzw. zu
	 * ignorieren.
	 */
	private final Wifi_PositionPostProcessor wifiPositionPostProcessor = new Wifi_PositionPostProcessor();
	/**
	 * Provider, dem die ermittelte Wifi_Position übergeben wird.
	 */
	private final Wifi_PositionProvider theWifiPositionProvider;

	/**
	 * Konstruktor.
	 */
	protected Wifi_PositionCalcThread() {
		this.theWifiPositionProvider = Wifi_PositionProvider.getInstance();
	}

	/**
	 * Dump der Settings im Wifilokationsverfahren.
	 * 
	 * @return settings
	 */
	public synchronized String[] dumpSettings() {
		String[] test1 = positionFinder.dumpSettings();
		String[] test2 = refPointPoolProcessor.dumpSettings();
		String[] test3 = wifiPositionPostProcessor.dumpSettings();

		String[] myString = new String[test1.length + test2.length
				+ test3.length];

		int index = 0;

		for (int i = 0; i < test1.length; i++) {
			myString[index] = test1[i];

			index++;
		}

		for (int i = 0; i < test2.length; i++) {
			myString[index] = test2[i];

			index++;
		}

		for (int i = 0; i < test3.length; i++) {
			myString[index] = test3[i];

			index++;
		}

		return myString;
	}

	/**
	 * Wendet das ScanResult auf das Wifilokationsverfahren an.
	 * 
	 * @param wifiScanResult
	 * @return Wifiscan wird verarbeitet.
	 */
	protected synchronized boolean applyScanResult(Wifi_ScanResult wifiScanResult) {
		// Counts every call, including those with a null result.
		applyScanResultCount++;
		// Abbruch, wenn kein Wifiergebnis da ist
		if (wifiScanResult == null) {
			return false;
		}

		// Order: average the APs, load the routes needed for the scan, build reference points,
		// find candidates, then post-process. Each step consumes the previous step's output.
		// Returns false only for a null result and true even when no position comes out.
		Wifi_Scan scan = wifiScanResult.getScan();

		// Anwenden der Wifi-Scans aus des Wifiscanresult
		Wifi_Scan procScan = apProcessor.doApProcessing(scan);

		Wifi_ReferenceRouteMap wifiRefRouteMap = LocationServiceBundleDataProvider
				.getInstance().getWifiRefRouteMap();

		// Stays 0 when no reference route map is loaded.
		int locationID = 0;
		// Wenn die WifiRefRouteMap geladen wurde, sollten in dieser nur die APs
		// verwendet werden, die am Ende nötig sind
		if (wifiRefRouteMap != null) {
			// Must run before createRefPoints, because the reference points are built from this
			// map.
			wifiRefRouteMap.getMacAdrRouteHelper().loadNeededRoutesForScan(
					procScan);

			locationID = wifiRefRouteMap.getLocationID();
		}

		long startTime = (new Date()).getTime();

		DebugHolder.getInstance().getWifiScan().setScans(scan, procScan);

		long endTime = (new Date()).getTime();
		long time = endTime - startTime;
		startTime = (new Date()).getTime();

		// Referenzpunkte erzeugen
		ArrayList<Wifi_RefPoint> refpoints = refPointPoolProcessor
				.createRefPoints(wifiRefRouteMap, procScan);

		endTime = (new Date()).getTime();
		time = endTime - startTime;
		endTime = (new Date()).getTime();

		// Lokation verifizieren
		ArrayList<Wifi_Position> positions = positionFinder.getPossiblePositions(
				refpoints, procScan);

		endTime = (new Date()).getTime();

		// Zwischenschritt, um wirklich die richtige Position an die im Wlan
		// angepasst zu wählen
		Wifi_Position endPosition = wifiPositionPostProcessor
				.doPostProcessing(positions);

		// Wenn eine Position ermittelt wurde, Postion dem Provider geben
		if (endPosition != null) {
			// The location ID is set before the provider publishes the position. The level quality
			// is set afterwards on the same object, so readers of the provider see it once this
			// line completes.
			endPosition.setLocationID(locationID);

			theWifiPositionProvider.setWifiPosition(endPosition);
			float levelQuality = (float) LevelQualityWatcher.getInstance().setActLevel(
					endPosition.getDisplayLevel(), 0);
			endPosition.setLevelQuality(levelQuality);
		}

		return true;
	}

	/**
	 * Start des Threads und der somit der Wifi-Lokation.
	 */
	public synchronized void start() {
		// The thread name is set only in debug mode.
		this.threadWifiPos = new Thread(this);
		GlobalDataLocator g = GlobalDataLocator.getInstance();
		if (g.isDebug()) {
			this.threadWifiPos.setName("WifiCalcPosition");
		}
		this.doRun = true;
		this.threadWifiPos.start();
	}

	/**
	 * Stopt den Thread bzw. die Wifi-Lokation.
	 */
	public synchronized void stop() {
		// Only clears the flag. The loop ends after its current iteration or sleep.
		this.doRun = false;
	}

	/**
	 * Führt den Thread aus.
	 */
	@Override
	public void run() {
		// Polls every 200 ms and processes a scan only when its tact ID differs from the last one
		// processed.
		Wifi_ActScanResultProvider actScanResultProvider = Wifi_ActScanResultProvider
				.getInstance();

		long oldTactID = 0;
		try {
			while (this.doRun && Thread.currentThread() == this.threadWifiPos) {
				try {
					// Wenn das das gleiche Ergebnis wie beim letzten Mal ist,
					// wird geschlafen.
					if (actScanResultProvider.getActTactID() == oldTactID) {
						Thread.sleep(200);
						continue;
					}
					Wifi_ScanResult wifiScanResult = actScanResultProvider.getActScanResult();
					// Anwenden des Wlan-Scanresults
					applyScanResult(wifiScanResult);

					// Advanced only after applyScanResult returns. If processing throws, the same
					// tact is tried again. A null result is the provider's reset to tact 0.
					oldTactID = wifiScanResult != null ? wifiScanResult.tactId : 0;

					Thread.sleep(200);
				} catch (Exception e) {
					// Per-iteration exceptions are swallowed so the loop keeps running.
					String message = null;
					message = e.getMessage();
					// Log.d wirft bei fehlender Nachricht selbst eine Exception
					try {
						Log.d("FEHLER", e.getMessage());
					} catch (Exception e1) {
					}
				}
			}
		} catch (Exception e) {
			Log.d("FEHLER", e.getMessage());
		}
	}
}
