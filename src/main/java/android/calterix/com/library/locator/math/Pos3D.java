/*
 * Pos2D with an added z value; distance, sameness and bearing all use only x and y.
 */
package android.calterix.com.library.locator.math;

import com.calterix.geoitems.Pos2D;

public class Pos3D extends Pos2D {
	public float z = 0.0f;
	
	public Pos3D(float x, float y, float z) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Pos3D(){
		
	}
	
	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}
	
	public float distanceTo(Pos3D nextWalkPoint){
		float dx = nextWalkPoint.x - this.x;
		float dy = nextWalkPoint.y - this.y;
		
		return (float) Math.sqrt( (dx*dx) + (dy*dy));
	}
	
	/**
	 * The test is strictly less than the tolerance, so a distance equal to it does not count as
	 * the same.
	 */
	public boolean isSameAs(Pos3D nextWalkPoint, float tolerance){
		return (this.distanceTo(nextWalkPoint) < tolerance);
	}
	
	/**
	 * Returns degrees in (-180, 180] with y negated: a point 10 along +x is at 0°, and one 10
	 * toward smaller y is at 90°.
	 */
	public float bearingTo(Pos3D nextWalkPoint){
		double dx = (nextWalkPoint.x - this.x);
		double dy = (nextWalkPoint.y - this.y);
    	
        // wir benutzen eine negierte y alchse und somit muss auch bei div
        // die gleichung negiert werden
        double bearingInRad = Math.atan2(-dy,dx);
		return (float) ((bearingInRad*180)/Math.PI);
	}
	
	@Override
	public String toString(){
		return String.format("%f,%f,%f", x,y,z);
	}
}
