package com.calterix.map.map3dview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * This interface represents a provider which provides bitmaps (in this case
 * for the 3d map).
 */
public interface Map3DBitmapProvider
{
	/**
	 * Called if a new 3d map (or a part of the 3d map) must be displayed. The 
	 * method returns a bitmap (or null, if the bitmap must not be drawn). The
	 * tile offers row and column informations of the current bitmap which can
	 * be used to load a map (because for the 3d map always all parts of the 
	 * map will be used - not as if the map is far away (less details) of only
	 * parts of the map are displayed (more details)).
	 */
	Bitmap getBitmapMap3D(Map3DTile map3dTile, Context context);
}
