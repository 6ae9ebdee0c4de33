/*
 * Immutable record of one magnetic field magnitude with its wall-clock time in milliseconds, its
 * sequence number and a source type constant; createXML writes it as a single self-closing
 * magnetic element.
 */
package android.calterix.com.library.locator.magnetic;

import android.calterix.com.library.locator.base.XmlHelper;

class Magnetic_ScanResult {
	public final float absFieldStrengthInMicroTesla;
	public final long tactId;
	public final int srcType;
	public final long timestamp;

	public final static int SRC_UNDEF_SCAN		= 0;
	public final static int SRC_REAL_SCAN		= 1;
	public final static int SRC_VIRTUAL_SCAN	= 2;
	public final static int SRC_SERVER_SCAN		= 3;

	public Magnetic_ScanResult(float absFieldStrengthInMicroTesla,
							   long timestamp,		// please use (new Date()).getTime()
			                   long tactId, int srcType) {
		this.absFieldStrengthInMicroTesla = absFieldStrengthInMicroTesla;
		this.tactId = tactId;
		this.srcType = srcType;
		this.timestamp=timestamp;
	}

	public float getAbsFieldStrengthInMicroTesla(){
		return this.absFieldStrengthInMicroTesla;
	}
	
	/**
	 * Only timestamp and value go into the XML; tactId and srcType are kept on the object but not
	 * written.
	 */
	public String createXML() {
		String xml;
		xml = "<magnetic " + 
				XmlHelper.createXMLProperty("timestamp", "" + timestamp) + " " +
		  	    XmlHelper.createXMLProperty("value", "" + absFieldStrengthInMicroTesla) + "/>";
		return xml;		
	}
}
