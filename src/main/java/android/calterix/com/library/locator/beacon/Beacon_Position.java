/*
 * Carries one computed beacon position: coordinates, display level, building, location ID,
 * accuracy and two quality values, plus the tact ID and time stamp that
 * Beacon_PositionProvider.setBeaconPosition writes when it publishes the position. setRefPoint
 * takes coordinates, level and building from a reference point in one step, while setX, setY and
 * setZ can move the position away from that point afterwards.
 */
package android.calterix.com.library.locator.beacon;

import com.calterix.geoitems.Pos2D;
import android.calterix.com.library.locator.math.Pos3D;

import java.util.UUID;

public class Beacon_Position{

	private double currentAccuracy;
	private float beaconQuality;
	private float levelQuality;
	private UUID buildingID;
	private int locationID;
	private float x;
	private float y;
	private float z;
	private int displayLevel;
	private long timeStamp;
	private long tactID;
	private double result;
	
	private Beacon_RefPoint refPoint;//optional

	private double gpsAffinity;

	public float getBeaconQuality() {
		return beaconQuality;
	}

	public void setBeaconQuality(float beaconQuality) {
		this.beaconQuality = beaconQuality;
	}

	public float getLevelQuality() {
		return levelQuality;
	}

	public void setLevelQuality(float levelQuality) {
		this.levelQuality = levelQuality;
	}

	/**
	 * Gruendet die Beacon-Position
	 */
	public Beacon_Position( ){
		displayLevel=0;
		result=0;
		locationID = 0;
		buildingID = null;
		gpsAffinity = 0;
		// Accuracy starts at -1 and beacon quality at 0.5 until a caller sets them;
		// Beacon_PositionProvider.getWorldPos passes both quality values into World_Position as
		// they stand.
		currentAccuracy = -1;
		beaconQuality = .5f;
		levelQuality = 0;
	}
	
	/**
	 * Uebergibt die angenommene Building-ID der End-Position
	 */
	public UUID getBuildingID(){
		// A null building is replaced by a UUID built from two zero longs, and that UUID is
		// stored, so this getter never returns null.
		if(buildingID==null)
			buildingID=new UUID(0,0);
		return buildingID;
	}
	
	/**
	 * Uebergibt die momentane Genauigkeit der Beacon-Position
	 */
	public double getCurrentAccuracy(){
		return currentAccuracy;
	}
	
	/**
	 * Uebergibt die LocationID
	 */
	public int getLocationID(){
		return locationID;
	}
	
	/**
	 * Setzt die LocationID
	 */
	public void setLocationID(int locationID){
		this.locationID=locationID;
	}
	
	/**
	 * Setzt die Genauigkeit der Beacon-Position
	 * @param currentAccuracy : Genauigkeit
	 */
	public void setCurrentAccuracy(double currentAccuracy){
		this.currentAccuracy=currentAccuracy;
	}
	
	public Beacon_RefPoint getRefPoint() {
		return refPoint;
	}

	/**
	 * refPoint must not be null; its values are copied, so a later setBuildingID on the point does
	 * not reach this position.
	 */
	public void setRefPoint(Beacon_RefPoint refPoint) {
		this.refPoint = refPoint;
		this.x=refPoint.x;
		this.y=refPoint.y;
		this.z=refPoint.z;
		this.displayLevel=refPoint.displayLevel;
		this.buildingID=refPoint.getBuildingID();
	}

	public double getResult() {
		return result;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	public float getZ() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
	
	public void setZ(float z){
		this.z = z;
	}

	public void setTactID(long tactID) {
		this.tactID = tactID;
	}

	public long getTactID() {
		return tactID;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setResult(double result) {
		this.result = result;
	}
	
	/**
	 * Both this and getPos3D build a new object on each call, so changing the returned point
	 * leaves this position as it is.
	 */
	public Pos2D getPos2D(){
		return new Pos2D(x, y);
	}
	
	public Pos3D getPos3D(){
		Pos3D pos = new Pos3D();
		pos.x = x;
		pos.y = y;
		pos.z = z;
		
		return pos;
	}

	public int getDisplayLevel() {
		return displayLevel;
	}
	
}
