/*
 * Reference latitude and longitude read from a serialized stream that must carry the hash ID of
 * "WifiGpsRef" from MathLocator.GetHash.
 */
package android.calterix.com.library.locator.math;

import com.calterix.geoitems.Deserializer;

import java.io.IOException;

public class GpsRef {
	private static final int      OBJ_HASH_ID               = MathLocator.GetHash("WifiGpsRef");
	public  final short THIS_SERIALIZE_VERSION=1;
	private double latitude;
	private double longitude;
	
	public synchronized boolean deserialize(Deserializer deserializer){
		try {
			if (deserializer.readAndTestObjectHashID(OBJ_HASH_ID)){
				// The version is read but its value is not compared.
				deserializer.readVersion();
				
				latitude = deserializer.readDouble();
				longitude = deserializer.readDouble();
				
				return true;								
			}			
		} catch (IOException e){return false;}

		return false;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}	
}
