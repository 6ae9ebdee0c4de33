/*
 * Keeps the reference points that lie within a tolerance radius of the previous WiFi position.
 * When a pass keeps nothing, the radius grows with the seconds since the last non-empty pass. It
 * returns to the base tolerance once something is kept.
 */
package android.calterix.com.library.locator.wifi.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.wifi.Wifi_Position;
import android.calterix.com.library.locator.wifi.Wifi_PositionProvider;
import android.calterix.com.library.locator.wifi.Wifi_RefPoint;

import java.util.ArrayList;
import java.util.Date;

class Wifi_FunctionRemoveEuclidDistance extends Wifi_RefPointPoolFunction {

	private float indoorTolerance = 60;
	/**
	 * The working radius used by apply; it starts equal to indoorTolerance.
	 */
	private float dynamicIndoorTolerance = indoorTolerance;
	private int resetTimeout = 20; // 20 sec
	private long timestampCutAllInSec = 0;
	
	public Wifi_FunctionRemoveEuclidDistance() {
		super("RemoveEuclidDistance");
	}

	int removeAllCounter = 0;
	
	@Override
	public void restart() {
		// reset time
		timestampCutAllInSec = 0;
	}
	
	/**
	 * For example, with indoorTolerance 60, resetTimeout 20 and deltaTInSec 20, incMeter = (20 /
	 * 20) * 10 + 1 = 11, so the radius becomes 660. With deltaTInSec 0 it stays 60.
	 */
	private void corrTolerance(long deltaTInSec)
	{
		float incMeter = ((float)deltaTInSec / resetTimeout) * 10;
		incMeter = 1 + incMeter;
		dynamicIndoorTolerance = indoorTolerance * incMeter;
	}
	
	public void setIndoorTolerance(float tolerance) {
		indoorTolerance = tolerance;
		dynamicIndoorTolerance = indoorTolerance;
	}

	public void setResetTimeout(int restTimeout) {
		this.resetTimeout = restTimeout;
	}
	
	@Override
	public ArrayList<Wifi_RefPoint> apply(ArrayList<Wifi_RefPoint> refPts, MacAddress[] macAdr) 
	{
		// time since the last non-empty result:
		long thisTimeInSec = new Date().getTime() / 1000;
		// While timestampCutAllInSec is still 0, from construction or restart, this delta is the
		// full epoch seconds, so a first empty pass widens the radius enormously.
		long deltaTInSec = thisTimeInSec - timestampCutAllInSec; 
		
		Wifi_Position oldPos = Wifi_PositionProvider.getInstance().getWifiOldPosition();
		// Without a previous position, the input list is returned as is, and the timestamp and
		// radius stay untouched.
		if(oldPos == null)
			return refPts;
		
		ArrayList<Wifi_RefPoint> result = new ArrayList<Wifi_RefPoint>();
		// Comparing squared distances avoids a square root; for example, a radius of 60 gives
		// 3600, so a point at dx 30, dy 50 (3400) is kept.
		float distThreshold = dynamicIndoorTolerance * dynamicIndoorTolerance;
		
		for(Wifi_RefPoint entry : refPts)
		{
			float dx = entry.x - oldPos.getX();
			float dy = entry.y - oldPos.getY();
			float dist = dx*dx + dy*dy;
			if(dist < distThreshold)
				result.add(entry); // keep
		}
		
		if(result.size()>0 )
		{
			timestampCutAllInSec = thisTimeInSec;
			dynamicIndoorTolerance = indoorTolerance;
		}
		else
		{
			// nothing left: widen the tolerance with the time passed
			corrTolerance(deltaTInSec);
		
		}
		return result;
	}
}
