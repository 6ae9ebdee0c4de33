/*
 * Holds a tile URL format pattern and the column and row offsets added before formatting.
 */
package com.calterix.map.map;

public class MapBitmapURL {
	public final String url;
	public final int offsetX;
	public final int offsetY;
	public MapBitmapURL(String url, int offsetX, int offsetY) {
		super();
		this.url = url;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
}
