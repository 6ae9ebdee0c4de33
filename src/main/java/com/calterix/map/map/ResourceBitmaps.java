/*
 * Lazily created, process-wide holder of the map's icon and button bitmaps. The first getInstance
 * call keeps the given context and starts a background thread. That thread loads every image
 * through BitmapTools.getGOinsideImage and its download cache, then sets the volatile loaded flag.
 * Getters return whatever the thread has stored so far, which is null for images it has not
 * reached yet, so callers should check isLoaded first. cleanUp drops the context and the instance,
 * so the next getInstance starts a fresh load.
 */
package com.calterix.map.map;

import android.content.Context;
import android.graphics.Bitmap;

public class ResourceBitmaps {

	/**
	 * Null before the first getInstance call and again after cleanUp.
	 */
	private static ResourceBitmaps instance = null;
	
	/**
	 * Used only by the loader thread; cleanUp sets it to null.
	 */
	private Context context;
	private Bitmap bitmapPin;
	private Bitmap bitmapPos;
	private Bitmap bitmapArrow;
	private Bitmap bitmapButton3DNormal;
	private Bitmap bitmapButton2DNormal;
	private Bitmap bitmapButton2DPressed;
	private Bitmap bitmapButton3DPressed;
	private Bitmap bitmapCompass;
	private Bitmap bitmapRouteStairs;
	private Bitmap bitmapRouteFlag;
	private Bitmap bitmapToilet;
	private Bitmap bitmapEscalator;
	private Bitmap bitmapLift;
	private Bitmap bitmapStairs;
	private Bitmap bitmapTaxi;

	private Bitmap bitmapSecurityCheck;
	private Bitmap bitmapPassControl;
	private Bitmap bitmapCustom;
	private Bitmap bitmapTrack;
	private Bitmap bitmapAnnotation;
	private Bitmap bitmapParking;
	
	private Bitmap bitmapButtonPosNormal;
	private Bitmap bitmapButtonPosPressed;
	private Bitmap bitmapButtonPosCompassPressed;
	
	/**
	 * Written last by the loader thread. Because the field is volatile, a reader that sees true
	 * also sees every bitmap field assigned before it.
	 */
	private volatile boolean loaded = false;
	
	private ResourceBitmaps(Context context)
	{
		this.context = context;
		
		// images are fetched in the background; isLoaded() reports completion
		new Thread() {
			@Override
			public void run() {
				// Copying the field into a local keeps the remaining loads running with a context
				// even if cleanUp nulls the field partway through.
				final Context context = ResourceBitmaps.this.context;
				// On a cache miss each load blocks this thread for a download. A failed load
				// stores a 1x1 placeholder, so no field ends up null.
				bitmapPin = BitmapTools.getGOinsideImage(context,  "icon_pin.png");
				bitmapPos = BitmapTools.getGOinsideImage(context, "bullet_ball_blue.png");
				bitmapArrow = BitmapTools.getGOinsideImage(context, "map_arrow.png");
				
				bitmapButton3DNormal = BitmapTools.getGOinsideImage(context, "btn_3d_normal.png");
				bitmapButton3DPressed = BitmapTools.getGOinsideImage(context, "btn_3d_pressed.png");
				
				bitmapButton2DNormal = BitmapTools.getGOinsideImage(context, "btn_2d_normal.png");
				bitmapButton2DPressed = BitmapTools.getGOinsideImage(context, "btn_2d_pressed.png");
				
				bitmapButtonPosNormal = BitmapTools.getGOinsideImage(context, "btn_pos_normal.png");
				bitmapButtonPosPressed = BitmapTools.getGOinsideImage(context, "btn_pos_pressed.png");
				bitmapButtonPosCompassPressed = BitmapTools.getGOinsideImage(context, "btn_poscompass_pressed.png");
				
				
				bitmapCompass = BitmapTools.getGOinsideImage(context, "btn_compass2.png");
				bitmapRouteStairs = BitmapTools.getGOinsideImage(context, "route_stairs.png");
				bitmapRouteFlag = BitmapTools.getGOinsideImage(context, "route_flag.png");

				bitmapLift = BitmapTools.getGOinsideImage(context, "icon_lift.png");
				bitmapStairs = BitmapTools.getGOinsideImage(context, "icon_stairs.png");
				bitmapEscalator = BitmapTools.getGOinsideImage(context, "icon_escalator.png");
				bitmapToilet = BitmapTools.getGOinsideImage(context, "icon_toilet.png");
				bitmapTaxi = BitmapTools.getGOinsideImage(context, "icon_taxi.png");
				bitmapSecurityCheck = BitmapTools.getGOinsideImage(context, "icon_security_check.png");
				bitmapPassControl = BitmapTools.getGOinsideImage(context, "icon_pass_control.png");
				bitmapCustom = BitmapTools.getGOinsideImage(context, "icon_custom.png");
				bitmapTrack = BitmapTools.getGOinsideImage(context, "icon_track.png");
				bitmapAnnotation = BitmapTools.getGOinsideImage(context, "map_annotation_normal.png");
				bitmapParking = BitmapTools.getGOinsideImage(context, "picto_parking.png");
				
				// Set only after every field above has been assigned, so once isLoaded() returns
				// true every getter returns a non-null bitmap.
				loaded = true;
				
			}
		}.start();
	}
	
	public Bitmap getBitmapAnnotation() {
		return bitmapAnnotation;
	}
	public Bitmap getBitmapParking() {
		return bitmapParking;
	}
	
	public Bitmap getBitmapPin() {
		return bitmapPin;
	}
	
	public Bitmap getBitmapLift() {
		return bitmapLift;
	}
	
	public Bitmap getBitmapEscalator() {
		return bitmapEscalator;
	}
	
	public Bitmap getBitmapPassControl() {
		return bitmapPassControl;
	}
	
	public Bitmap getBitmapCustom() {
		return bitmapCustom;
	}
	
	public Bitmap getBitmapTrack() {
		return bitmapTrack;
	}
	
	
	public Bitmap getBitmapStairs() {
		return bitmapStairs;
	}
	public Bitmap getBitmapToilet() {
		return bitmapToilet;
	}
	public Bitmap getBitmapSecurityCheck() {
		return bitmapSecurityCheck;
	}
	public Bitmap getBitmapTaxi() {
		return bitmapTaxi;
	}
	/**
	 * Creates the instance, and starts its loading, only on the first call; later calls ignore
	 * their context argument.
	 */
	public static ResourceBitmaps getInstance(Context context)
	{
		if (instance==null)
			instance = new ResourceBitmaps(context);
		return instance;
	}
	
	public Bitmap getBitmapRouteStairs() {
		return bitmapRouteStairs;
	}
	
	public Bitmap getBitmapRouteFlag() {
		return bitmapRouteFlag;
	}
	
	public Bitmap getBitmapButtonPosNormal() {
		return bitmapButtonPosNormal;
	}
	public Bitmap getBitmapButtonPosPressed() {
		return bitmapButtonPosPressed;
	}
	public Bitmap getBitmapButtonPosCompassPressed() {
		return bitmapButtonPosCompassPressed;
	}
	
	public Bitmap getBitmapPos() {
		return bitmapPos;
	}
	
	public Bitmap getBitmapCompass() {
		return bitmapCompass;
	}
	
	public Bitmap getBitmapArrow() {
		return bitmapArrow;
	}
	
	/**
	 * Turns true once, when the loader thread finishes, and never turns back for this instance.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	public Bitmap getBitmapButton3DNormal() {
		return bitmapButton3DNormal;
	}
	
	public Bitmap getBitmapButton3DPressed() {
		return bitmapButton3DPressed;
	}
	
	public Bitmap getBitmapButton2DNormal() {
		return bitmapButton2DNormal;
	}
	public Bitmap getBitmapButton2DPressed() {
		return bitmapButton2DPressed;
	}
	
	/**
	 * The dropped instance's loader thread keeps running and fills that instance's fields; the
	 * next getInstance call creates and loads a new instance.
	 */
	public static void cleanUp() {
		if (instance!=null)
			instance.context=null;
		instance = null;
	}
	
}
