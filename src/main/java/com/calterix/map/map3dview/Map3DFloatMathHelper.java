/*
 * Scales or unscales an int, adding 0.5 before truncating: scale(3, 1.5) gives 5.
 */
package com.calterix.map.map3dview;

public class Map3DFloatMathHelper
{
	public static int scale(int value, double scale)
	{
		return (int)((double)value * scale + 0.5);
	}
	
	public static int unscale(int value, double scale)
	{
		return (int)((double)value / scale + 0.5);
	}
}
