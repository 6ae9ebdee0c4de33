/*
 * Models one straight segment between two positions on one level, with z taken from pos1, and
 * computes slope, intercept and direction angle once in the constructor for reuse by the queries.
 * getInteresctionPointOnLine drops a perpendicular from a point onto the segment. It returns null
 * when the point is on another level or the foot falls outside the segment. distanceTo and
 * getRelPosition build on that foot and fall back to the endpoints when it is null.
 */
package com.calterix.routes;

import com.calterix.geoitems.GeoMath;
import com.calterix.geoitems.Pos3D;

class Line3D {
	public final float z;;
	public final Pos3D pos1;
	public final Pos3D pos2;
	// slope of the line y = a * x + t
	public final double a;
	// y-intercept of the line y = a * x + t
	public final double t;
	public final double alphaInRadians;
	
	public Line3D(Pos3D pos1, Pos3D pos2) {
		this.z = pos1.z;
		this.pos1 = pos1;
		this.pos2 = pos2;
		// a and t describe the infinite line y = a*x + t; they have no usable value for a vertical
		// segment, which is why getInteresctionPointOnLine handles the vertical and horizontal
		// cases before using them.
		this.a = (pos1.y - pos2.y)/(pos1.x - pos2.x);
		this.t = pos1.y - this.a * pos1.x;
		this.alphaInRadians = Math.atan2(pos2.y - pos1.y,pos2.x - pos1.x);
	}
	
	protected boolean isVerticalLine() {
		return (pos1.x == pos2.x);
	}
	protected boolean isHorizontalLine(){
		return (pos1.y == pos2.y);
	}

	/**
	 * A percentage of 0 gives pos1 and 1 gives pos2; values outside 0..1 are not clamped and
	 * extrapolate past the ends.
	 */
	public Pos3D getPercentagePos(float percentage){
		float x = pos1.x + (pos2.x - pos1.x) * percentage;
		float y = pos1.y + (pos2.y - pos1.y) * percentage;
		return new Pos3D(x, y, pos1.getZ());
	}
	
	public float getLength(){
		return (float)GeoMath.distance(this.pos1, this.pos2);
	}
	public float getWidth(){
		return Math.abs(pos1.x - pos2.x);
	}
	public float getHeight(){
		return Math.abs(pos1.y - pos2.y);
	}
	
	
	
	
	public boolean containsX(float x){
		float realMinX = Math.min(this.pos1.x, this.pos2.x);
		float realMaxX = Math.max(this.pos1.x, this.pos2.x);
	
		if (x < realMinX) return false;
		if (x > realMaxX) return false;
		
		return true;
	}
	public boolean containsY(float y){
		
		float realMinY = Math.min(this.pos1.y, this.pos2.y);
		float realMaxY = Math.max(this.pos1.y, this.pos2.y);
		if (y < realMinY) return false;
		if (y > realMaxY) return false;
		
		return true;
	}
	
	public float f(float x){

		return (float)(this.a*x + this.t);
	}
	
	
	public float distanceTo(Pos3D pos){
		if (pos.z != this.z) return Float.POSITIVE_INFINITY;
			
		// Starting with the nearer endpoint covers points whose perpendicular foot lies off the
		// segment.
		float result = (float)(Math.min(GeoMath.distance(pos, this.pos1), GeoMath.distance(pos, this.pos2)));
		
		Pos3D testPos = this.getInteresctionPointOnLine(pos);
		
		if (testPos != null){
			float t = (float)GeoMath.distance(pos, testPos);
			result = Math.min(t, result);
		}
		return result;
		
	}
	
	
	public float getRelPosition(Pos3D pos){
	
		Pos3D iPos = this.getInteresctionPointOnLine(pos);
		
		if (iPos != null){
		
			float first;
			float last;
			float testPos;
			
			// use the axis along which the line extends more
			if (this.getWidth() > this.getHeight()){

				first = this.pos1.x;
				last = this.pos2.x;
				
				testPos = iPos.x; 
			}else{
			
				first = this.pos1.y;
				last = this.pos2.y;
				
				testPos = iPos.y; 
			}
			
			// Example: pos1.x = 0, pos2.x = 10 and a foot at x = 4 give 0.4; the dominant axis
			// keeps the divisor away from zero for any segment that has some extent.
			return (testPos - first)/(last - first);
		}else{
			
			//stehen außerhalb der Strecke
			double dist1 = GeoMath.distance(pos, this.pos1);
			double dist2 = GeoMath.distance(pos, this.pos2);
			if (dist1 < dist2) return 0;
			return 1;
		}
	}
	
	
	
	
	public Pos3D getInteresctionPointOnLine(Pos3D pos){
		if (pos.z != this.z) return null;	
		
		Pos3D result ;
		
		if(this.isVerticalLine()){
			result = new Pos3D(this.pos1.x, pos.y, this.z);
		}else if (this.isHorizontalLine()){
			result = new Pos3D(pos.x, this.pos1.y, this.z);
		}else{
			// Example: segment (0,0)-(2,2) has a = 1, t = 0 and an angle of 45°, so the
			// perpendicular slope is tan(135°) = -1; for pos (2,0) the perpendicular's intercept
			// is 2, giving x = (2 - 0)/(1 + 1) = 1 and the foot (1,1).
			double verticalLinePhi = this.alphaInRadians + Math.PI/2.0;
			double verticalLineSlope = Math.tan(verticalLinePhi);
			double verticalLineIntercept = (float)(pos.y - verticalLineSlope * pos.x);
			
			//Schnittpunkt zwischen Linie AB und CD, C = Pos
			float x = (float)((verticalLineIntercept - this.t)/(this.a - verticalLineSlope));
			float y = this.f(x);
			
			result = new Pos3D(x,y, this.z );
			
		}
		// Bounding-box checks on both axes reject a foot beyond either end; for vertical and
		// horizontal lines these checks are the only thing limiting the result to the segment.
		if (this.containsX(result.x) == false) return null;
		if (this.containsY(result.y) == false) return null;

		return result;
		
	}

}
