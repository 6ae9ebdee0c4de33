/*
 * Describes a bundle found on disk and compares it with bundle info from the server or with a
 * configured entry.
 */
package com.calterix.routes;

import com.calterix.webservices.BundleInfo;

class InstalledBundle {
	public int locationID=0;
	public String bundleName = "NONE";
	public int bundleVersion = -1;
	public int bundleRevision = -1;
	public long timeStamp = 0;

	@Override
	public String toString()
	{
		return "Name=" + bundleName + " Vers=" + bundleVersion + "Rev=" + bundleRevision + "time" + timeStamp;
	}
	
	/**
	 * An update exists only when the name matches ignoring case, the version is equal and the
	 * revision differs; installed revision 3 against offered revision 4 gives true.
	 */
	public boolean isUpdateAvailable( BundleInfo bi ){
		if ( ! bundleName.equalsIgnoreCase(bi.getBundleName() ) ){
			return false;
		}
		if ( bundleVersion != bi.getBundleVersion() ) {
			return false;
		}
		if ( bundleRevision == bi.getBundleRevision() ){
			return false;
		}		
		
		return true;
	}
	
	/**
	 * Matches by name only, ignoring case; version and revision play no part.
	 */
	public boolean isInstalled( BundleConfigEntry bce ){
		if ( ! bundleName.equalsIgnoreCase(bce.getName()) )
		{
			return false;
		}
		return true;
	}
}
