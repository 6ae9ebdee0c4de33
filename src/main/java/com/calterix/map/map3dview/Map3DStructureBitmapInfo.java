/*
 * Immutable pair of a float scale and an int level of details.
 */
package com.calterix.map.map3dview;

public class Map3DStructureBitmapInfo
{
	public final float scale;
	public final int levelOfDetails;
	
	public Map3DStructureBitmapInfo(float scale, int levelOfDetails)
	{
		this.scale = scale;
		this.levelOfDetails = levelOfDetails;
	}
}
