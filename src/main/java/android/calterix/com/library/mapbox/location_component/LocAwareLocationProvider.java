/*
 * A lazily created singleton that registers itself with the locator library's LocationManager for
 * updates. It passes each received Location on to its registered LocAwareLocationListener objects
 * as latitude, longitude and level. It also activates a map's LocationComponent with the default
 * location engine turned off and compass render mode. Only the arguments of the first getInstance
 * call are used, and later activity, key and floorplan values are ignored.
 */
package android.calterix.com.library.mapbox.location_component;

import android.app.Activity;
import android.content.Context;
import android.calterix.com.library.locator.Location;
import android.calterix.com.library.locator.LocationListener;
import android.calterix.com.library.locator.LocationManager;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;

public class LocAwareLocationProvider implements LocationListener {
	private static LocAwareLocationProvider ourInstance = null;
	private static LocationManager locationService  = null;
	private ArrayList<LocAwareLocationListener> listeners = new ArrayList<>();
	
	private LocAwareLocationProvider(){

	}

	public static LocAwareLocationProvider getInstance(Activity activity, String clientKey, int floorplanId) {
		if (ourInstance == null){
			ourInstance = new LocAwareLocationProvider();
			// Registration happens only when the instance is created, so the provider stays
			// subscribed for as long as the static instance exists.
			ourInstance.initBeacons(activity, clientKey, floorplanId);
		}
		return ourInstance;
	}


	/**
	 * Activates the locationcomponent of the map.
	 */
	public void initLocationComponent(LocationComponent locationComponent, Context context,
									  @NonNull Style loadedMapStyle, OnCameraTrackingChangedListener onCameraTrackingChangedListener){

		LocationComponentActivationOptions locationComponentActivationOptions =
			LocationComponentActivationOptions.builder(context, loadedMapStyle)
				.useDefaultLocationEngine(false)
				.build();

		locationComponent.activateLocationComponent(locationComponentActivationOptions);
		locationComponent.addOnCameraTrackingChangedListener(onCameraTrackingChangedListener);
		locationComponent.setRenderMode(RenderMode.COMPASS);
	}

	private void initBeacons(Activity activity, String clientKey, int floorplanId){
		// The manager is static and reused, so a second service is never fetched.
		if (locationService == null) {
			locationService = LocationManager.getService(activity, clientKey,floorplanId);
		}
		locationService.requestLocationUpdates(activity, 2000, 1000, this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Listeners are called in the order they were added, and they must not add or remove
		// listeners from inside positionReceived, because the list is being iterated.
		for (LocAwareLocationListener listener : listeners) {
			listener.positionReceived(location.getLatitude(), location.getLongitude(), location.getLevel());
		}
	}

	public void addListener(LocAwareLocationListener locAwareLocationListener) {
		// Duplicates are allowed: a listener added twice is notified twice, and removeListener
		// drops only its first occurrence.
		listeners.add(locAwareLocationListener);
	}


	public void removeListener(LocAwareLocationListener locAwareLocationListener){
		listeners.remove(locAwareLocationListener);
	}


}
