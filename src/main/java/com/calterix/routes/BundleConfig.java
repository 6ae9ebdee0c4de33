/*
 * Keeps an ordered list of BundleConfigEntry items that callers fill with add and read back by
 * index or count.
 */
package com.calterix.routes;

import java.util.ArrayList;

class BundleConfig {
	
	private ArrayList<BundleConfigEntry> bundleConfigList; 
	
	public synchronized void resetBundleConfig(){
		// Creates the list on first use and otherwise empties it in place.
		if (  bundleConfigList == null ){
			bundleConfigList = new ArrayList<BundleConfigEntry>();
		} else {
			bundleConfigList.clear();
		}
	}
	
	public synchronized int getBundleCount(){
		return bundleConfigList.size();
	}
	
	public synchronized void add( BundleConfigEntry bce ){	
		bundleConfigList.add(bce);		
	}
	
	/**
	 * Returns null instead of throwing for any index below zero or at or beyond the size.
	 */
	public synchronized BundleConfigEntry getBundleConfig(int idx){
		if ( idx < 0 ){
			return null;
		} 
		if ( idx < bundleConfigList.size() ){
			return bundleConfigList.get(idx);
		}
		return null;
	}
	
	public BundleConfig(){
		reset();		
	}
	
	
	public void reset(){
		bundleConfigList = new ArrayList<BundleConfigEntry>();		
	}
}
