/*
 * An edge that leads to another map, identified by destMapID.
 */
package com.calterix.routes;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.HashTools;

import java.io.IOException;

class RouteMapLink  extends RouteEdge {
	private final static int SER_ID = HashTools.GetHash("RouteMapLink");

	private int destMapID;
	
	public RouteMapLink() {
		this.destMapID = 0;
	}
	
	public int getDestMapID() {
		return destMapID;
	}

	public void setDestMapID(int destMapID) {
		this.destMapID = destMapID;
	}

	@Override
	public boolean deserialize(Deserializer ds){
		
		try {
			if (ds.readAndTestObjectHashID(SER_ID) == false) return false;
			
			ds.readVersion();
			this.destMapID= ds.readInt();

			// Its record wraps a full RouteEdge record: its own hash, version and target map ID
			// come first, then the base edge fields with their own hash.
			return super.deserialize(ds);
		} catch (IOException e) {
			return false;
		}

	}
	
	
}
