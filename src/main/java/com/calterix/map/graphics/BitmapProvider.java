/*
 * Contract for producing the bitmap of a map tile, given an Android context.
 */
package com.calterix.map.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.calterix.map.tiles.Tile;

public interface BitmapProvider {
	
	public Bitmap getBitmap(Tile tile, Context context);
	
}
