/*
 * Holds one position as latitude, longitude and level, filled by parsing a text in which those
 * values are separated by parentheses or bars.
 */
package com.calterix.onlinedb;

public class OnlinePos
{
	public double    latitude;
	public double    longitude;
	public int       level;

	public OnlinePos()
	{
	}

	public OnlinePos(String encoded)
	{
		parse(encoded);
	}
	
	public void parse(String encoded)
	{
		String sep = "#";
		// Each bracket or bar becomes a separator, so "(12.5|47.1|2)" splits into "", "12.5",
		// "47.1", "2", which puts the values at indices 1 to 3.
		String mapstr = encoded.replace('(', '#').replace( ')', '#' ).replace( '|', '#' );
		String[] data = mapstr.split(sep);

		latitude          = Double.parseDouble( data[1] );
		longitude         = Double.parseDouble( data[2] );
		level             = Integer.parseInt( data[3] );
	}
}
