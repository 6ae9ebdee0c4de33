/*
 * Wires a button that switches the map between a flat view and a tilted one. Each click reads the
 * 3D flag kept by LocMap and animates the camera over 500 ms to tilt 0 or 45, keeping target and
 * bearing. It then swaps the 2D and 3D layer sets through ThreeDimensionalLayers, flips the flag,
 * and relabels the button with the mode the next click selects.
 */
package android.calterix.com.library.mapbox.map;

import android.calterix.com.library.LocMap;
import android.calterix.com.library.mapbox.ThreeDimensionalLayers;
import android.view.View;
import android.widget.Button;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class DimensionsButton {

	private LocMap locMap;
	private Button dimensionButtonView;

	public DimensionsButton(LocMap locMap, Button dimensionButtonView) {
		this.locMap = locMap;
		this.dimensionButtonView = dimensionButtonView;
	}

	/**
	 * Initializes a listener for the button, on model clicked.
	 */
	public void initDimensionsButton(){
		// One ThreeDimensionalLayers instance is captured by the listener and reused for every
		// click.
		ThreeDimensionalLayers threeDimensionalLayers = new ThreeDimensionalLayers();
		this.dimensionButtonView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MapboxMap mapboxMap = locMap.getMapboxMap();
				CameraPosition cameraPosition = mapboxMap.getCameraPosition();
				// The stored flag decides the direction, not the camera's actual tilt, so the flag
				// must stay in step with which layer set is visible.
				if (locMap.isThreeDimensional()) {
					CameraPosition position = new CameraPosition.Builder()
						.target(cameraPosition.target)
						.bearing(cameraPosition.bearing)
						.tilt(0)
						.build();

					mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500);
					threeDimensionalLayers.deactivate(mapboxMap);
					locMap.setThreeDimensional(false);
					dimensionButtonView.setText("3D");
				} else {
					CameraPosition position = new CameraPosition.Builder()
						.target(cameraPosition.target)
						.bearing(cameraPosition.bearing)
						.tilt(45)
						.build();
					threeDimensionalLayers.activate(mapboxMap);
					mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500);
					locMap.setThreeDimensional(true);
					dimensionButtonView.setText("2D");
				}
			}
		});
	}

}
