/*
 * Recycles a bitmap only if it is not already recycled, so repeat calls do nothing; null throws.
 */
package com.calterix.map.map3dview;

import android.graphics.Bitmap;

public class Map3DBitmapRecyclerDefault implements Map3DBitmapRecycler
{
	@Override
	public void recycleBitmapMap3D(Bitmap bitmap)
	{
		if (!bitmap.isRecycled())
			bitmap.recycle();
	}
}
