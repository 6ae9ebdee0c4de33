package android.calterix.com.library.locator.wifi;

import com.calterix.geoitems.Deserializer;
import android.calterix.com.library.locator.base.FileDirs;
import android.calterix.com.library.locator.base.RefMapLoader;

import java.io.File;

/**
 * Loads the Wi-Fi reference map on a background thread. loadState is 1 not loaded, 2 loading, 3
 * loaded.
 */
public class Wifi_RefRouteMapLoader extends RefMapLoader {
	/**
	 * True, wenn die Wifiposition berehcnet werden soll
	 */
	private final boolean USE_WIFI_POSITION = true;

	/**
	 * ID der neuen Location
	 */
	private int pendingLocation = 0;
	/**
	 * Wifi - Map
	 */
	private Wifi_ReferenceRouteMap map = null;

	/**
	 * Konstruktor.
	 * 
	 * @param mapDirName
	 */
	public Wifi_RefRouteMapLoader(String mapDirName) {
		super(mapDirName);
	}

	/**
	 * Startet das Laden des geasamnten Referenz - Wifi - Routes.
	 * 
	 * @param location
	 *            ID der Location
	 * @return map geladen / nicht geladen
	 */
	private synchronized boolean startLoad(int location) {
		// Runs on a LoaderThread but is synchronized, so loadMap and getMap block while the file
		// is read.
		try {
			this.locationId = location;
			FileDirs dirs = FileDirs.getInstance();

			File locationDir = dirs.getLocationDir(location);
			File mapDir = new File(locationDir, mapDirName);

			String file = "WifiMap.dat";

			File dataFile = new File(mapDir, file);
			Deserializer reader = new Deserializer(dataFile);
			if (reader.isInitOk()) {
				try {
					this.map = new Wifi_ReferenceRouteMap(mapDirName, location);
					if (!this.map.deserialize(reader)) {
						this.map = null;
						this.loadState = LOAD_STATE_NEED_LOAD;
						startPendingLoad();
						return false;
					}
				} finally {
					reader.close();
				}
			} else {
				reader.close();
				this.map = null;
				// nicht geladen
				this.loadState = LOAD_STATE_NEED_LOAD;
				startPendingLoad();

				return false;
			}

			// The helper is built before the state becomes 3, so getMap never hands out a map
			// without it.
			this.map.createMacAdrRouteHelper();

			// geladen
			this.loadState = LOAD_STATE_DONE;

			if (USE_WIFI_POSITION) {
				// A location requested while loading is started next. Resetting the state to 2
				// hides the map just loaded until that next load finishes.
				if (this.pendingLocation > 0) {
					LoaderThread t = new LoaderThread(pendingLocation);
					t.start();
					this.pendingLocation = 0;
					// wird geladen
					this.loadState = LOAD_STATE_WORKING;
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception.
		this.map = null;
		this.loadState = LOAD_STATE_NEED_LOAD;
		startPendingLoad();
		return false;
	}

	/**
	 * Startet das Laden einer vorgemerkten Location.
	 */
	private void startPendingLoad() {
		if (this.pendingLocation > 0) {
			LoaderThread t = new LoaderThread(pendingLocation);
			t.start();
			this.pendingLocation = 0;
			// wird geladen
			this.loadState = LOAD_STATE_WORKING;
		}
	}

	/**
	 * Startet das Laden der Wifi-Map für die angegebene Location oder merkt
	 * sie vor, falls gerade geladen wird.
	 * 
	 * @param location
	 */
	public synchronized void loadMap(int location) {
		// For the same location, a new load starts only after a failed one (state 1). While
		// loading, only the newest other location is remembered, and an earlier pending one is
		// overwritten.
		if (this.locationId == location) {
			if (this.loadState == LOAD_STATE_NEED_LOAD) {
				LoaderThread t = new LoaderThread(location);
				t.start();
				this.loadState = LOAD_STATE_WORKING;
			}
		} else {
			// 1: nicht geladen, 2: wird geladen, 3: geladen
			switch (loadState) {
			case LOAD_STATE_NEED_LOAD:
				LoaderThread t = new LoaderThread(location);
				t.start();
				this.loadState = LOAD_STATE_WORKING;
				break;
			case LOAD_STATE_WORKING:
				this.pendingLocation = location;
				break;
			case LOAD_STATE_DONE:
				LoaderThread t2 = new LoaderThread(location);
				t2.start();
				this.loadState = LOAD_STATE_WORKING;
				break;
			}
		}
	}

	/**
	 * Ermittelt die Wifi-Map.
	 * 
	 * @return map
	 */
	public synchronized Wifi_ReferenceRouteMap getMap() {
		// The map is exposed only in state 3. While loading or after a failure, callers get null.
		switch (loadState) {
		case LOAD_STATE_DONE:
			return map;
		case LOAD_STATE_WORKING:
			return null;
		default:
			return null;
		}
	}

	/**
	 * Thread, um den Reference - Wifi - Route zu laden.
	 */
	private class LoaderThread extends Thread {
		/**
		 * ID der Location.
		 */
		int locationID = -1;

		/**
		 * Konstruktor.
		 * 
		 * @param locationID
		 */
		public LoaderThread(int locationID) {
			super("RefMapRouteLoaderThread");
			this.locationID = locationID;
		}

		/**
		 * Ladevorgang wird gestarte.
		 */
		@Override
		public void run() {
			startLoad(locationID);
		}

	}

}
