/*
 * List of GeoItemFile records that round-trips as one string with records joined by ';', the form
 * GeoItemProvider keeps in SharedPreferences.
 */
package com.calterix.geoitems;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class GeoItemFiles extends ArrayList<GeoItemFile> {

	public void parse(String source) {
		String[] toks = source.split(";");
		for(String tok : toks){
			GeoItemFile file = new GeoItemFile();
			file.parse(tok);
			this.add(file);
		}
	}
	
	public String toString(){
		StringBuilder result = new StringBuilder();
		for(GeoItemFile file : this){
			if(result.length()!=0)result.append(";");
			result.append(file.toString());
		}
		return result.toString();
	}
	

}
