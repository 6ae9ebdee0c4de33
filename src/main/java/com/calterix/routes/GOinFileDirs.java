/*
 * Process-wide holder of the root directory, under which each location has a folder named
 * Location_ followed by its id.
 */
package com.calterix.routes;

import java.io.File;

class GOinFileDirs {

	private static GOinFileDirs instance = null;
	
	public static GOinFileDirs getInstance(){
		if ( instance == null ){
			instance = new GOinFileDirs();
		}
		return instance;			
	}
	
	private File rootDir = null;

	public synchronized File getRootDir() {
		return rootDir;
	}

	public synchronized void setRootDir( File rootDir) {
		this.rootDir = rootDir;
	}

	public synchronized File getLocationDir(int locationID){
		String sLocationDirName = "Location_";
		sLocationDirName += new Integer(locationID).toString();
		// For id 7 and the root /data this gives /data/Location_7; with no root set the path is
		// relative.
		return new File(this.getRootDir(), sLocationDirName );		
	}
	
}
