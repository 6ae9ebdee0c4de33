/*
 * Screen-space geometry of one extruded area: top polygon, side quads, colors, level, bounding box
 * and a draw-order key.
 */
package com.calterix.map.map3d;

import android.graphics.Path;
import android.graphics.Rect;

import com.calterix.geoitems.GeoAreaItem;

import java.util.ArrayList;

public class GeoAreaItem3D {
	public Map3DColor color;
	public GeoAreaItem geoAreaItem;
	public Path pathTop;
	public ArrayList<Path> pathSides;
	public int sortIndex = 0;
	public int level;
	public Rect surroundingRect;
}
