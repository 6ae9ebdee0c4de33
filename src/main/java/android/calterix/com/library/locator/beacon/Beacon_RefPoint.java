/*
 * Describes a fixed reference location: its coordinates and display level are set once, and the
 * measured scan, route kind, calibration route, uid and building are attached afterwards through
 * setters. Beacon_Position.setRefPoint copies its coordinates, level and building.
 */
package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.RouteKind;

import java.util.UUID;

public class Beacon_RefPoint {

	public final float x;
	public final float y;
	public final float z;
	public final int displayLevel;
	
	private Beacon_Scan refScan;
	private RouteKind refPointKind;
	private UUID linkedCalibRoute;
	private UUID uid;
	private UUID buildingID = null;
	/**
	 * Holds -1 until setZQuality is called; the field is public, so code can also write it
	 * directly.
	 */
	public float zQuality = -1;
	
	public Beacon_RefPoint(float x, float y, float z, int displayLevel, UUID buildingID){
		this.x = x;
		this.y = y;
		this.z = z;
		this.displayLevel = displayLevel;
		this.buildingID = buildingID;
	}
	
	public UUID getUid(){
		return uid;
	}
	
	public void setUid(UUID uid){
		this.uid=uid;
	}
	
	public Beacon_Scan getRefScan(){
		return this.refScan;
	}
	
	public void setLinkedCalibRoute(UUID linkedCalibRoute){
		this.linkedCalibRoute = linkedCalibRoute;
	}

	public UUID getLinkedCalibRoute(){
		return this.linkedCalibRoute;
	}
	
	public void setRefScan(Beacon_Scan refScan){ 
		this.refScan = refScan;
	}
	
	public RouteKind getRefPointKind(){
		return refPointKind;
	}
	public void setRefPointKind(RouteKind refPointKind){
		this.refPointKind = refPointKind;
	}
	
	public void setZQuality(float zQuality){
		this.zQuality = zQuality;
	}
	
	public float getZQuality() {
		return zQuality;
	}

	public void setBuildingID(UUID buildingID){
		this.buildingID = buildingID;
	}
	
	public UUID getBuildingID(){
		return buildingID;
	}
}
