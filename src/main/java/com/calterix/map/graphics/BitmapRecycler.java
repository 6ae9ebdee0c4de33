/*
 * Contract for handing back a bitmap the caller no longer needs.
 */
package com.calterix.map.graphics;

import android.graphics.Bitmap;

public interface BitmapRecycler {
	
	public void recycleBitmap(Bitmap bitmap);
	
}
