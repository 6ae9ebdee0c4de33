/*
 * Process-wide store of shared routing state: a root directory, the active location id, the bundle
 * configuration, a debug position and an update-test flag. The single instance is created on the
 * first getInstance call, and hasInstance checks for it without creating it. This root directory
 * is kept apart from the one in GOinFileDirs.
 */
package com.calterix.routes;

import com.calterix.geoitems.Pos3D;

import java.io.File;

class GlobalDataLocator {
	
	private static GlobalDataLocator instance = null;

	public static boolean hasInstance(){
		return instance != null;
	}
	
	/**
	 * Replaces only the bundle configuration with a new empty one; every other field keeps its
	 * value.
	 */
	public void resetInstance()
	{
		bundleConfig = new BundleConfig();
	}
	
	public static GlobalDataLocator getInstance(){
		if ( instance == null ){
			instance = new GlobalDataLocator();
		}
		return instance;		
	}
	
	private Pos3D debugPos = null;
	private boolean updateTestDone = false;
	private File rootDir;
	private BundleConfig bundleConfig;
	/**
	 * Stays -1 until a location is set; getInstalledBundles without arguments uses it to choose
	 * the location folder.
	 */
	private int activeLocationID = -1;
	private GlobalDataLocator(){
		bundleConfig = new BundleConfig();
	}
	
	public void setRootDir(File rootDir){
		this.rootDir = rootDir;
	}
	
	public File getRootDir(){
		return rootDir;
	}
	
	public Pos3D getDebugPos() {
		return debugPos;
	}

	public void setDebugPos(Pos3D debugPos) {
		this.debugPos = debugPos;
	}

	public BundleConfig getBundleConfig() {
		return bundleConfig;
	}
		
	public boolean isUpdateTestDone() {
		return updateTestDone;
	}

	public void setUpdateTestDone(boolean updateTestDone) {
		this.updateTestDone = updateTestDone;
	}

	public int getActiveLocationID() {
		return activeLocationID;
	}

	public void setActiveLocationID(int activeLocationID) {
		this.activeLocationID = activeLocationID;
	}

	/**
	 * Builds Location_<id>/postFix under this object's rootDir; with id 3 and "map.dat" the result
	 * is Location_3/map.dat.
	 */
	public File genLocationFileName( String postFix ){
		String locationStr = "Location_";
		locationStr += Integer.valueOf(activeLocationID).toString();
		locationStr += "/";
		locationStr += postFix; 
		return new File( this.rootDir , locationStr );
	}
	
	public void load(){
		
	}
}
