/*
 * Connects to the platform LocationManager. It registers one listener for the GPS provider and one
 * for the network provider, both on a background looper, and sends every fix to
 * Gps_ActScanResultProvider. It also records up to 100 fixes, keyed by wall-clock time, for replay
 * as a SimuWalk. A watchdog timer counts down an alive value that triggerScanWatchdog refills.
 * Scanning stops when that value reaches zero or the device is not moving, and restarts while
 * moving unless GPS is to be ignored.
 */
package android.calterix.com.library.locator.gps;

import android.content.Context;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.LocationServiceManager;
import com.calterix.geoitems.Pos2D;
import android.calterix.com.library.locator.walksimu.Gps_WalkItem;
import android.calterix.com.library.locator.walksimu.SimuWalk;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * The Gps_Scanner handles the communication with the {@link LocationManager} and triggers the
 * {@link Gps_ActScanResultProvider}
 */
class Gps_Scanner {

	/**
	 * Without refills, the ticks at 5, 6, 7 and 8 seconds lower the count to 1, and the tick at 9
	 * seconds reaches 0 and stops scanning.
	 */
	private final static int MAX_ALIVE = 5;
	private boolean running = false;
	private int aliveCount = MAX_ALIVE;
	private Pos2D position = null;
	private final Gps_ActScanResultProvider theGpsActScanResultProvider;
	private int tactID = 0;
	private Timer watchDogTimer;
	private LocationManager locationManager;
	private MyLocationListener locationListenerGps;
	private MyLocationListener locationListenerNetwork;
	private HandlerThread handlerThread;

	public Gps_Scanner(Gps_ActScanResultProvider theGpsActScanResultProvider) {
		this.theGpsActScanResultProvider = theGpsActScanResultProvider;
		if (GlobalDataLocator.getInstance().isDebug()) {
			watchDogTimer = new Timer(
					"Timer DecGpsScanAlive");
		} else {
			watchDogTimer = new Timer();
		}
		// First tick after 5000 ms, then one every 1000 ms, for the life of the scanner.
		watchDogTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				decrementAlive();
			}

		}, 5000, 1000);
		
		// This thread supplies the looper for the listener callbacks, so fixes are delivered off
		// the caller's thread. It must be started before getLooper is used.
		handlerThread = new HandlerThread("");
		handlerThread.start();		
		
	}

	public synchronized void triggerScanWatchdog(int aliveCount) {
		this.aliveCount = aliveCount;
	}
	
	public synchronized int getTactID() {
		return tactID;
	}

	public Pos2D getPosition() {
		return position;
	}

	/**
	 * called by the watchdog timer; stops scanning when the alive count runs
	 * out or the device is not moving, otherwise starts it if needed
	 */
	private synchronized int decrementAlive() {
		// The count never goes below zero. It stays at zero until triggerScanWatchdog sets it
		// again.
		if (aliveCount > 0) {
			aliveCount--;
		}
		if (aliveCount < 1) {
			stopGpsScan();
		} else {
			boolean moving = LocationServiceManager.getInstance().isMoving();
			if (moving) {
				boolean ignoreGPS = LocationServiceManager.getInstance().getIgnoreGPS();
				
				//if it is already running or if we should ignore gps, we don't start again.
				if (!running && !ignoreGPS) {
					startGpsScan();
				}
			} else {
				stopGpsScan();
			}
		}
		return aliveCount;
	}

	private class MyLocationListener implements LocationListener {
		
		private boolean isGpsEnabled = false;


		@Override
		public void onLocationChanged(Location location) {

			if (theGpsActScanResultProvider != null) {

				// setRealScan ignores the fix unless the provider is in GPS-signal mode and this
				// scanner is running.
				theGpsActScanResultProvider.setRealScan(location);
				tactID++;
				Long l = new Date().getTime();
				
				// Locks the scanner because createVirtualWalkFromRecorder reads the same map.
				synchronized (Gps_Scanner.this) {
					if ( recorder != null) {
						// Keys are milliseconds, so two fixes in the same millisecond overwrite
						// each other.
						recorder.put(l, location);
						
						// Dropping the lowest key removes the oldest fix and keeps the map at most
						// 100 entries.
						if ( recorder.size() > MAX_RECORDER_COUNT ) {
							recorder.remove(recorder.firstKey());
						}
					}
				}
			}
		}
		
		@Override
		public void onProviderDisabled(String arg0) {
			isGpsEnabled = false;
		}
		
		@Override
		public void onProviderEnabled(String arg0) {
			isGpsEnabled = true;
			
		}
		
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			String text = Integer.toString(arg1);
		}
		
	};
	
	public synchronized void startGpsScan() {
		
		Context appContext = AppContextHolder.getInstance().getAppContext();

		if (locationManager == null) {
			locationManager = (LocationManager) 
					appContext.getSystemService(Context.LOCATION_SERVICE);
		}

		// Skipped while running, so repeated calls do not register the listeners twice.
		if (!running && locationManager != null) {
			
			if ( locationListenerGps == null) {
				locationListenerGps = new MyLocationListener();
			}

			if ( locationListenerNetwork == null) {
				locationListenerNetwork = new MyLocationListener();
			}
			
			String text = "";
			
			try {

				Looper looper = handlerThread.getLooper();
				String gpsProvider = LocationManager.GPS_PROVIDER;
				// A minimum time and distance of zero asks for every update the provider produces.
				locationManager.requestLocationUpdates(gpsProvider, 0, 0, locationListenerGps, looper);

				String networkProvider = LocationManager.NETWORK_PROVIDER;
				locationManager.requestLocationUpdates(networkProvider, 0, 0, locationListenerNetwork, looper);
				
				// This runs only when both registrations succeed. If one fails, the GPS listener
				// is removed and running stays false.
				running = true;
				text = "No Error";
				
			}
			catch (Exception e) {
				text = e.getMessage();
				locationManager.removeUpdates(locationListenerGps);
			}
			text += text;
		}
	}
	
	public synchronized void stopGpsScan() {
		if ( running == true) {
			if (locationManager != null) {
				
				if ( locationListenerGps == null) {
					locationListenerGps = new MyLocationListener();
				}
				locationManager.removeUpdates(locationListenerGps);

				if ( locationListenerNetwork == null) {
					locationListenerNetwork = new MyLocationListener();
				}
				locationManager.removeUpdates(locationListenerNetwork);
			}
		}
		// The listeners are cleared so the next start builds fresh ones.
		running = false;
		locationListenerGps = null;
		locationListenerNetwork = null;
	}

	public synchronized boolean isRunning() {
		return running;
	}


	public synchronized SimuWalk createVirtualWalkFromRecorder() {
		
		SimuWalk  walk = new SimuWalk();
		
		if ( recorder != null) {
			Set<Long> keySet = recorder.keySet();
			
			Iterator<Long> keySetIterator = keySet.iterator();
			// The map is iterated in ascending time, so the walk replays the fixes in recording
			// order.
			while(keySetIterator.hasNext()){
				 Long key = keySetIterator.next();
				 Location location = recorder.get(key);
				 Gps_WalkItem item = new Gps_WalkItem(location);
				 walk.add(item );
			 }
		}

		return walk;
	}

	/**
	 * tract locations for debug reasons
	 */
	private TreeMap<Long, Location> recorder = new TreeMap<Long, Location>();
	private final int MAX_RECORDER_COUNT = 100;
}
