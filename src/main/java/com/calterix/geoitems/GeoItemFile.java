/*
 * Holds one stored tile file record and converts it to and from the string
 * fileName#locationID#kind.
 */
package com.calterix.geoitems;

public class GeoItemFile {
	
	public String fileName = "";
	public int locationID = 0; 
	public String kind = ""; 

	public void parse(String source) {
		// Limit -1 keeps trailing empty fields, so "a.bin#3#" parses with kind "" instead of
		// failing.
		String[] toks = source.split("#", -1);
		this.fileName = toks[0];
		locationID = Integer.parseInt(toks[1]);
		kind = toks[2];
	}
	
	public String toString(){
		return fileName + "#" + locationID + "#" + kind;
	}
}
