/*
 * Controls camera tracking of the user's position, both from an image button and from map
 * callbacks. Clicks toggle a local flag. Turning tracking on works only when the LocMap's listener
 * allows tracking and a last user location exists; it then displays the user's level and puts the
 * location component into compass tracking. Turning it off clears the camera mode. When the
 * component reports mode NONE, the button is switched off as well, and every change is reported to
 * the LocMap's listener.
 */
package android.calterix.com.library.mapbox.map;

import android.calterix.com.library.LocMap;
import android.calterix.com.library.R;
import android.view.View;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;

public class TrackingButton implements OnCameraTrackingChangedListener {

	/**
	 * Records whether tracking was last started through this class; toggleTrackingMode reads it to
	 * pick the direction.
	 */
	private boolean trackingModeActive = false;
	private LocMap locMap;
	private ImageButton trackingButtonView;

	public TrackingButton(LocMap locMap, ImageButton trackingButtonView) {
		this.locMap = locMap;
		this.trackingButtonView = trackingButtonView;
	}

	/**
	 * Initializes a listener for the button, on model clicked.
	 */
	public void init(){
		this.trackingButtonView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleTrackingMode();
			}
		});
	}

	public void setTrackingButtonVisibility(boolean showButton) {
		if(showButton) {
			this.trackingButtonView.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the button from the layout instead of only hiding it.
			this.trackingButtonView.setVisibility(View.GONE);
		}

	}

	/**
	 * Enables tracking if currently not enabled and vice versa.
	 */
	public void toggleTrackingMode() {
		if (this.trackingModeActive){
			setTrackingActive(false);
		} else {
			setTrackingActive(true);
		}
	}

	/**
	 * Sets the tracking mode with the given boolean parameter.
	 * @param trackingMode
	 */
	public void setTrackingActive(boolean trackingMode) {
		// If tracking is not allowed, even a request to start ends in a full switch-off.
		if(locMap.getLocMapViewListener().isTrackingAllowed()) {
			changeTracking(trackingMode);
		} else {
			changeTracking(false);
		}
	}

	private void changeTracking(boolean trackingMode){
		LocationComponent locationComponent = this.locMap.getMapboxMap().getLocationComponent();

		if (trackingMode) {
			// tracking can only start once a user position is known
			if (this.locMap.getLastUserLocation() != null) {
				trackingModeActive = trackingMode;
				trackingButtonView.setPressed(trackingModeActive);
				trackingButtonView.setImageResource(R.drawable.map_my_location_active);
				// Displaying the user's level first makes displayed and user levels equal, which
				// turns the location component on.
				locMap.getLevelButtons().updateLevels(locMap.getLevelButtons().getUserLevel(), false);
				// Compass tracking with a 1000 ms transition and a zoom of 19.
				locationComponent.setCameraMode(CameraMode.TRACKING_COMPASS,1000,19d,0d,0d, null);
			}
		} else {
			trackingModeActive = false;
			trackingButtonView.setPressed(trackingModeActive);
			trackingButtonView.setImageResource(R.drawable.map_my_location);
			locationComponent.setCameraMode(CameraMode.NONE);
		}
		locMap.getLocMapViewListener().onTrackingModeChanged(trackingMode);
	}



	@Override
	public void onCameraTrackingDismissed() {

	}

	@Override
	public void onCameraTrackingChanged(int mode) {
		// Only NONE is handled, so a change between other tracking modes leaves the button active.
		if(mode == CameraMode.NONE){
			setTrackingActive(false);
		}
	}

	public boolean isTrackingModeActive() {
		return trackingModeActive;
	}

}
