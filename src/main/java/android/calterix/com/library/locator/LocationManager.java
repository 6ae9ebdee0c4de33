package android.calterix.com.library.locator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.base.DevelopInterface;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.base.proximity.CalibrationThread;
import android.calterix.com.library.locator.base.proximity.IReturnProximityUUID;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Process-wide singleton. One background thread polls the Locator every 200 ms and pushes each new
 * position to the registered listeners.
 */
public class LocationManager implements IReturnProximityUUID {

	private static LocationManager instance = null;

	// alle listener die vom nutzer registriert wurden
	private ArrayList<ListenerItem> list = null;

	// locator, welcher die postionen berechnet
	Locator locator = null;

	private volatile Thread thread = null;

	// help attribut für listener, damit ich im runnable darauf verweisen kann
	private LocationListener helpListener = null;
	private Location helpLocation = null;

	private volatile boolean doRun = true;

	private IReturnProximityUUID delegate = null;

	/**
	 * The first call creates the instance. Later calls return it unchanged and ignore their
	 * context, apiKey and locId.
	 */
	public static LocationManager getService(Context ac, String apiKey, int locId) {
		if (instance == null) {
			instance = new LocationManager(ac, apiKey, locId);
		}
		return instance;
	}

	/**
	 * 
	 * @return Locationmanager instance
	 * @deprecated 	no longer supported, please use {@link LocationManager#getService(Context, String)} or 
	 * 				use instead {@link LocationManager#getService(Context, String, int)}
	 */
	@Deprecated
	public static LocationManager getService(Context ac) {
		String apiKey = LocationManager.readMetaData(ac);
		if (instance == null) {
			instance = new LocationManager(ac, apiKey);
		}
		return instance;
	}

	public static LocationManager getService(Context ac, String apiKey) {
		if (instance == null) {
			instance = new LocationManager(ac, apiKey);
		}
		return instance;
	}

	private LocationManager(Context ac, String apiKey) {
		// -1 is stored as LOC_ID when no location id is given.
		this(ac, apiKey, -1);
	}

	private LocationManager(Context ac, String apiKey, int locId) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ac);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("API_KEY", apiKey);
		editor.putInt("LOC_ID", locId);
		// commit writes synchronously, so the key and id are stored before the Locator and the
		// calibration thread are created.
		editor.commit();
		
		delegate = this;
		
		// liste erzeugen
		list = new ArrayList<ListenerItem>();
		
		// app context holen
		AppContextHolder.getInstance().init(ac);
		
		// locator erzeugen
		locator = new Locator(AppContextHolder.getInstance().getAppContext());
		
		// thread wird erst bei der ersten anfrage erzeugt
		thread = null;
		
		DevelopInterface.getInstance().setLocator(locator);
		
		// The calibration thread reports back through returnProximityUUIDs, which hands the list
		// to GlobalDataLocator.
		CalibrationThread calibrate = new CalibrationThread(apiKey, delegate);
		calibrate.start();
	}
	
	@Override
	public void returnProximityUUIDs(ArrayList<String> proxUUIDs) {
		GlobalDataLocator.getInstance().setProximityUUIDs(proxUUIDs);
	}
	
	/**
	 * Reads apiKey from the LocatorService manifest meta-data. Returns an empty key if it is
	 * missing, is not a String, or the lookup throws.
	 */
	private static String readMetaData(Context ac) {
		String apiKey = "";
        try {
            ComponentName cn = new ComponentName(ac.getPackageName(), "android.calterix.com.library.locator.LocatorService");
            ServiceInfo si = ac.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
            Object o = si.metaData.get("apiKey");
            if ( o instanceof String)
                return (String)o;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiKey;
	}
	
	/**
	 * Subscribes the given LocationListener for updates of the device's
	 * location after standard constraints
	 * 
	 * @param activity current activity
	 * @param minTime desired time in [ms] until data should be provided
	 * @param minDistance desired position change to be notified in meters
	 * @param listener the listener that receives the location updates
	 */
	public synchronized void requestLocationUpdates(Activity activity, long minTime, float minDistance, LocationListener listener) {
		// start central instance of locator
		this.locator.startLocate(0);
		
		// liste bereinigen
		removeUpdatesBeforeRequest(listener);

		// listener dem system bekannt machen
		ListenerItem lItem = new ListenerItem();
		lItem.minTime = minTime;
		lItem.minDistance = minDistance;
		lItem.listener = listener;
		lItem.activity = activity;
		// Any earlier entry for this listener was removed just above, so each listener has at most
		// one entry.
		list.add(lItem);

		// endlosloop ggf. starten
		if (thread == null) {
			// The thread is created on the first request. Removing the last listener clears it, so
			// a later request starts a fresh one.
			thread = new Thread(r);
			doRun = true;
			thread.start();
		}
		
		this.locator.serviceWorkOn();
		
	}

	/**
	 * Cancels all updates for the given listener
	 * 
	 * @param listener the listener to cancel
	 */
	public synchronized void removeUpdates(LocationListener listener) {
		ListenerItem toDel = null;
		for (ListenerItem li : list) {
			if (li.listener.equals(listener)) {
				toDel = li;
				break;
			}
		}
		if (toDel != null) {
			list.remove(toDel);
		}
		// With no listeners left, the locator service is switched off and doRun is cleared, so the
		// loop ends after its current pass.
		if (list.size() < 1) {
			this.locator.serviceWorkOff();
			if (thread != null) {
				doRun = false;
				thread = null;
			}
		}
	}
	
	/**
	 * remove all ListenerItem's from List that had causes this LocationManager object to send position updates to the given listener 
	 * by looking after ListenerItems that includes this LocationListener and remove this ListenerItem
	 * 
	 * @param listener the listener to cancel
	 */
	private synchronized void removeUpdatesBeforeRequest(LocationListener listener) {
		ListenerItem toDel = null;
		for (ListenerItem li : list) {
			if (li.listener.equals(listener)) {
				toDel = li;
				break;
			}
		}
		if (toDel != null) {
			list.remove(toDel);
		}
		
	}
	
	/** Returns the last location position received **/
	public synchronized Location getLastKnownLocation() {
		return locator.getLastKnownLocation();
	}

	/**
	 * Sends a new position to the corresponding listener.
	 * 
	 * @param lItem the listener that should receive the position
	 * @param loc the position to send
	 */
	private synchronized void fireNewLocation(ListenerItem lItem, final Location loc) {
		helpListener = lItem.listener;
		if (lItem.activity != null) {
			final LocationListener itemListener = lItem.listener;
			// Captured now so the posted runnable delivers the location set by the broadcast, even
			// if a later broadcast replaces helpLocation.
			final Location itemLocation = helpLocation;
			lItem.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// isMoving is checked when the runnable runs on the UI thread, not when it is
					// posted; updates are dropped while not moving.
					if ( LocationServiceManager.getInstance().isMoving() )
						itemListener.onLocationChanged(itemLocation);
				}
			});
		} else {
			if ( LocationServiceManager.getInstance().isMoving() )
				helpListener.onLocationChanged(loc);
		}
	}

	/**
	 * Sends a position to all listeners
	 * 
	 * @param loc the position to send
	 */
	private synchronized void fireNewLocation(Location loc) {
		// The whole broadcast runs under the lock, so list changes wait until every listener has
		// been called or posted to.
		helpLocation = loc;
		for (ListenerItem lItem : new ArrayList<ListenerItem>(list))
		{
			fireNewLocation(lItem, loc);
		}
	}

	/**
	 * Endless-loop for recognize failed bind processes and initialize a new one every 200 ms<br />
	 * After this it tries to request position updates from the central locator instance and sends them to all listeners
	 * 
	 */
	private Runnable r = new Runnable() {
		
		// Starts at -1 so that any other first tact id delivers a location.
		private int tactID = -1;
		
		@Override
		public void run() {
			// A loop that a later request has replaced ends as well.
			while (doRun && thread == Thread.currentThread()) {
				try {
					// A location is sent only when the tact id differs from the last pass, so the
					// same fix is not delivered twice.
					Thread.sleep(200);
					int tmpId = locator.getTactID();
					if (tmpId != tactID) {
						
						Location loc = locator.getLocation();
						if ( loc != null ) {
							// Listeners get a copy, not the object held by the locator.
							Location tmpLoc = (Location) loc.clone();
							if (tmpLoc != null){
								fireNewLocation(tmpLoc);
							}
						}
						
						tactID = tmpId;
					}
					// While listeners remain, each pass re-binds if the bind is not done, or asks
					// the locator to locate again.
					if (list.size() > 0) {
						if (locator.isBindDone()) {
							locator.startLocate(5);
						} else {
							locator.doBind();
						}
					}
				} catch (Exception e) {
					// Exceptions are logged and the loop goes on; only doRun or a newer loop ends it.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Data class that encapsulates all information about a listener
	 */
	private class ListenerItem {
		public long minTime = 0;
		public float minDistance = 0;
		public long nextFire = 0;
		public LocationListener listener = null;
		public Location oldLocation = null;
		public Activity activity = null;
	}

}
