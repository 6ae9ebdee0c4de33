/*
 * Loads 3D map tiles from app assets. String tile data is a format pattern, filled with the column
 * and then the row under Locale.US; with "t_%d_%d.png", column 3 and row 5 give "t_3_5.png".
 * Non-String data, a missing asset, a failed decode or out-of-memory all yield null.
 */
package com.calterix.map.map3dview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Locale;

public class Map3DBitmapProviderAssets implements Map3DBitmapProvider
{
	/**
	 * Shared decode options; RGB_565 uses two bytes per pixel and has no alpha.
	 */
	private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
	static
	{
		OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
	}	
	
	@Override
	public Bitmap getBitmapMap3D(Map3DTile map3dTile, Context context)
	{
		Object tileData = map3dTile.getData();
		if (tileData instanceof String)
		{
			String tileDataString = (String)tileData;
			
			String assetName = String.format(Locale.US, tileDataString, map3dTile.getColumn(), map3dTile.getRow());
	
			AssetManager assetManager = context.getAssets();
			
			try
			{
				InputStream inputStream = assetManager.open(assetName);
				if (inputStream != null)
				{
					try
					{
						return BitmapFactory.decodeStream(inputStream, null, OPTIONS);
					}
					finally
					{
						// Runs even when decoding throws, so the stream is closed either way.
						inputStream.close();
					}
				}
			}
			catch (OutOfMemoryError ex) {}
			catch (Exception ex) {}
		}
		
		return null;
	}
}
