/*
 * Three ARGB colors for a 3D area; the constructor takes them as stroke, side, top.
 */
package com.calterix.map.map3d;

public class Map3DColor
{
	public final int stroke;
	public final int top;
	public final int side;
		
	public Map3DColor(int stroke, int side, int top)
	{
		this.stroke = stroke;
		this.side = side;
		this.top = top;
	}
}
