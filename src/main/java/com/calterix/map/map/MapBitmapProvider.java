/*
 * Supplies tile bitmaps downloaded from a URL template. getBitmap fills the tile's MapBitmapURL
 * pattern with the offset column and row, the level and the API key. getCachedBitmap then
 * refreshes the shared RevisionCache when it is stale and loads the image through BitmapTools
 * under the current revision. Tiles with other data, no valid revision or any thrown error give
 * null.
 */
package com.calterix.map.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.calterix.map.MapRegion;
import com.calterix.map.graphics.BitmapProvider;
import com.calterix.map.tiles.Tile;

public class MapBitmapProvider implements BitmapProvider {

	private final int level;
	private final MapRegion mapRegion;
	private final String apiKey;
	private final RevisionCache revisionCache;
	private final Context context;
	public MapBitmapProvider(Context context, RevisionCache revisionCache, String apiKey, MapRegion mapReion, int level) {
		super();
		this.apiKey = apiKey;
		this.mapRegion = mapReion;
		this.level = level;
		this.revisionCache = revisionCache;
		this.context = context;
	}
	
	protected Bitmap getCachedBitmap(final String surl)
	{
		// A failed update leaves the earlier revision in place, so the check below can still pass
		// and serve files cached under that revision.
		if (revisionCache.mustUpdate())
			revisionCache.updateRevision(context, apiKey);

		// Without a positive revision, the method returns null and attempts no download.
		if (!revisionCache.hasValidRevision())
			return null;
	
		return BitmapTools.getCachedBitmap(context, revisionCache.getRevision(), surl);
	}
	
	@Override
	public Bitmap getBitmap(Tile tile, Context context) {
		final Object data = tile.getData();
		if (data instanceof MapBitmapURL) {
			final MapBitmapURL mapBitmapURL = (MapBitmapURL) data;
			// Arguments fill the pattern in order: column plus offsetX, row plus offsetY, level,
			// then apiKey. For example, column 2 with offsetX 10 gives 12.
			final String sURL = String.format(mapBitmapURL.url, 
					tile.getColumn()+mapBitmapURL.offsetX, 
					tile.getRow()+mapBitmapURL.offsetY, 
					level, apiKey);
			try {
				return getCachedBitmap(sURL);
			} catch (Throwable e) {
				// any failure leaves the tile without a bitmap
			}		
		}
		return null;
	}

}
