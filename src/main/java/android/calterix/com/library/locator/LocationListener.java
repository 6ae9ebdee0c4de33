package android.calterix.com.library.locator;

/**
 * Receives updates from LocationManager, on the UI thread if an activity was given.
 */
public interface LocationListener {
		/**
		 * Used to receive updates when the devices location has changed.
		 * 
		 * @param location the updated location
		 */
		public void onLocationChanged(Location location);

	}
