/*
 * Maps geographic coordinates to pixel positions inside the region's image. toPixels converts
 * latitude and longitude to a relative point through MapTileSystem and expresses it as a fraction
 * of the region's relRectImage on each axis. It scales those fractions by the image width and
 * rounds the result. The other overloads allocate the Point or GeoPoint and delegate to the
 * two-argument form.
 */
package com.calterix.map.map;

import android.graphics.Point;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.RelPoint;
import com.calterix.map.MapRegion;
import com.calterix.map.MapView;

public class GeoProjection implements Projection {

	private final MapView mapView;
	private final MapRegion mapRegion;
	public GeoProjection(MapView mapView, MapRegion mapRegion)
	{
		super();
		this.mapView = mapView;
		this.mapRegion = mapRegion;
	}
	
	@Override
	public Point toPixels(GeoPoint in, Point out) {
		final RelPoint relPoint = MapTileSystem.latLongToRelPoint(in.getLatitude(), in.getLongitude());
		
		// For example, a point halfway between left and right gives dRelX 0.5, and with imageWidth
		// 1000 that becomes x = 500.
		final double dRelX = (relPoint.x - mapRegion.relRectImage.left)/(mapRegion.relRectImage.right - mapRegion.relRectImage.left);
		final double dRelY = (relPoint.y - mapRegion.relRectImage.top)/(mapRegion.relRectImage.bottom - mapRegion.relRectImage.top);
		
		final double x = dRelX * mapRegion.imageWidth;
		final double y = dRelY * (double) mapRegion.imageWidth; 
		
		// Adding 0.5 and then truncating rounds non-negative values to the nearest integer, but
		// truncation moves toward zero, so -0.7 becomes 0.
		out.x = (int) (x + 0.5);
		out.y = (int) (y + 0.5);
		return out;
	}
	@Override
	public Point toPixels(GeoPoint in) {
		return toPixels(in, new Point());
	}
	@Override
	public Point toPixels(double latitude, double longitude) {
		return toPixels(new GeoPoint(latitude, longitude));
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		return null;
	}
	@Override
	public float metersToEquatorPixels(float meters) {
		return 0;
	}
	

}
