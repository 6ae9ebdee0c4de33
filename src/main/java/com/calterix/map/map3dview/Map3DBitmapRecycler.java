/*
 * Callback that receives a 3D map bitmap for disposal.
 */
package com.calterix.map.map3dview;

import android.graphics.Bitmap;

public interface Map3DBitmapRecycler
{
	void recycleBitmapMap3D(Bitmap bitmap);
}
