/*
 * A list of OnlinePos values built from a semicolon-separated string, each piece parsed as one
 * position.
 */
package com.calterix.onlinedb;

import java.util.ArrayList;

public class OnlinePosCollection extends ArrayList<OnlinePos>
{
	public OnlinePosCollection()
	{
		super();
	}

	public OnlinePosCollection(String encoded)
	{
		parse(encoded);
	}

	private void parse(String encoded)
	{
		String sep = ";";
		// An empty string gives an empty list, because split would return one empty piece that
		// OnlinePos cannot read.
		if (encoded.isEmpty())
			return;
		String[] posStrings = encoded.split(sep);

		for (String posString : posStrings)
		{
			add(new OnlinePos(posString));
		}				
	}

	
}
