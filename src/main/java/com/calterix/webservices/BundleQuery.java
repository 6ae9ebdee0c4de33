/*
 * One bundle request for GetBundleInfos, rendered by toXml as a BundleQuery element with
 * LocationID, BundleName and BundleVersion children, with values inserted unescaped.
 */
package com.calterix.webservices;

public class BundleQuery {
	
	public BundleQuery(String bundleName, int bundleVersion, int locationID){
		this.bundleName = bundleName;
		this.bundleVersion = bundleVersion;
		this.locationID = locationID;
	}
	public int locationID;
	public String bundleName;
	public int bundleVersion;
	
	public String toXml(){
		String xmlQuery = "<BundleQuery>" +
				"<LocationID>" + locationID + "</LocationID>" +
				"<BundleName>" + bundleName + "</BundleName>" +
				"<BundleVersion>" + bundleVersion + "</BundleVersion>" +
						"</BundleQuery>";
		return xmlQuery;
	}
}
