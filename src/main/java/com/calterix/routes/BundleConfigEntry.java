/*
 * Describes one configured bundle: its name, version and language filter, and the conditions under
 * which it must be loaded at start, which needLoadForStart checks.
 */
package com.calterix.routes;

class BundleConfigEntry {
		
	/**
	 * Device levels rise from unknown to high and are compared as numbers against minDeviceLevel.
	 */
	public static final int DEVICE_LEVEL_UNKNOWN = 0;
	public static final int DEVICE_LEVEL_LOW = 1;
	public static final int DEVICE_LEVEL_MID = 2;
	public static final int DEVICE_LEVEL_HIGH = 3;
	
	private String name="";
	private boolean adminOnly = false;
	private boolean needToStart = false;	
	private int minDeviceLevel = 0;
	private int version=1;
	private String langFilter="";
	
	

	

	public String getLangFilter() {
		return langFilter;
	}

	/**
	 * Checks the start flag, then the admin restriction, then the minimum device level, then the
	 * language; the first failing test returns false, so minDeviceLevel 2 with deviceLevel 1 gives
	 * false.
	 */
	public boolean needLoadForStart(boolean isAdmin, int deviceLevel,
			String language) {
		if (needToStart == false){
			return false;
		}
		
		if (adminOnly == true && isAdmin == false){
			return false;
		}
		
		if ( minDeviceLevel > deviceLevel ){
			return false;
		}
		
		// An empty filter accepts any language; otherwise the match ignores case, so "EN" accepts
		// "en", and a null language is rejected.
		if ( langFilter.length() > 0 ){
			return langFilter.equalsIgnoreCase(language);
		}
		
		return true;
	}

	public void setLangFilter(String langFilter) {
		this.langFilter = langFilter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAdminOnly() {
		return adminOnly;
	}

	public int getVersion(){
		return version;
	}
	
	public void setVersion(int version){
		this.version = version;
	}
	
	public void setAdminOnly(boolean adminOnly) {
		this.adminOnly = adminOnly;
	}

	public boolean isNeedToStart() {
		return needToStart;
	}

	public void setNeedToStart(boolean needToStart) {
		this.needToStart = needToStart;
	}

	public int getMinDeviceLevel() {
		return minDeviceLevel;
	}

	public void setMinDeviceLevel(int minDeviceLevel) {
		this.minDeviceLevel = minDeviceLevel;
	}

	
}
