/*
 * Decodes tile bitmaps from the app's bundled assets. A tile whose data is a String is read as a
 * format pattern, and its column and row fill that pattern to give the asset path. The asset is
 * opened, decoded as RGB_565 and closed. Any other tile data, a failed open or decode, or running
 * out of memory yields null.
 */
package com.calterix.map.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calterix.map.tiles.Tile;

import java.io.InputStream;
import java.util.Locale;

public class BitmapProviderAssets implements BitmapProvider {

	/**
	 * Shared by all decodes: RGB_565 stores two bytes per pixel and has no alpha channel.
	 */
	private static final BitmapFactory.Options OPTIONS;
    static
    {
        OPTIONS = new BitmapFactory.Options();
        OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }
	
	@Override
	public Bitmap getBitmap(Tile tile, Context context) {
		final Object data = tile.getData();
		final Bitmap bitmap;
		if (data instanceof String) {
			// the tile data is a format pattern taking column and row
			final String name = String.format(Locale.US, (String) data, tile.getColumn(), tile.getRow());
			final AssetManager assets = context.getAssets();
			try {
				final InputStream in = assets.open(name);
				try {
					bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, OPTIONS);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			} catch (Exception e) {
				return null;
			} catch (OutOfMemoryError e) {
				return null;
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

}
