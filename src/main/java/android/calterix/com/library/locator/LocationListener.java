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

		/**
		 * Used to receive the device's heading in degrees; LocationManager itself does not call it.
		 * 
		 * @param orientation the heading in degrees
		 */
		public default void onOrientationChanged(double orientation) {
		}

	}
