/*
 * Planar polyline helpers on Pos2D points: point distance, total length, resampling at a fixed
 * spacing, and spread, which combines length and resampling to place a requested number of evenly
 * spaced points.
 */
package android.calterix.com.library.locator.math;

import java.util.ArrayList;

import com.calterix.geoitems.Pos2D;

public class GeoMath {
	
	public static float distance(Pos2D p1, Pos2D p2){
		float dx = p1.getX()-p2.getX();
		float dy = p1.getY()-p2.getY();
		
		return (float) Math.sqrt( (dx*dx) + (dy*dy));
	}	
	
	public static float getLength(Pos2D[] pl){
		
		int count=pl.length;
		
		// An array with one point also has length 0, because the loop never runs.
		if (count<1) {
			return 0;
		}
		
		float m=0.0f;
		
		Pos2D lastPos = pl[0];
		
		for (int i=1;i<count;i++){
			Pos2D act = pl[i];
			m+=distance(lastPos, act);
			lastPos = act;
		}
		
		return m;
	}
	
	public static ArrayList<Pos2D>detail(Pos2D[] pl, float new_distance){
		
		ArrayList<Pos2D>result = new ArrayList<Pos2D>();
		
		int count = pl.length;
		
		if (count<1){
			return result;
		}
		
		Pos2D actpos=pl[0];	
		
		float actRestDist = new_distance;
		float actDist = 0.0f;
				
		result.add(actpos);
		
		int i = 0;
		
		// Walks the segments carrying the distance still to cover: for (0,0),(10,0) at spacing 4
		// it emits (0,0),(4,0),(8,0). A step that ends exactly on the final point adds nothing, so
		// spacing 5 gives only (0,0),(5,0).
		while (i<count){
			Pos2D nextPos = pl[i];
			
			actDist = distance(actpos, nextPos);
			if (actRestDist < actDist){
				float x = actpos.getX() + (nextPos.getX()-actpos.getX()) * actRestDist / actDist;
				float y = actpos.getY() + (nextPos.getY()-actpos.getY()) * actRestDist / actDist;
				
				actpos = new Pos2D(x,y);
	        	result.add(actpos);
	        	actDist=0;  
	        	actRestDist = new_distance;
			}
			else {
	        	actpos=new Pos2D(nextPos);
	        	actRestDist-=actDist;  
	        	i++;
	        }			
		}	
		
		return result;
	}

	/**
	 * count points spread evenly along the polyline from its first to its last point (all at the
	 * first point when count is 1 or the polyline has no length), e.g. for the scans recorded
	 * while a calibration route was walked.
	 */
	public static Pos2D[] spread(Pos2D[] pl, int count){
		Pos2D[] result = new Pos2D[count];
		float length = getLength(pl);
		ArrayList<Pos2D> along = new ArrayList<Pos2D>();
		if (count > 1 && length > 0){
			along = detail(pl, length / (count - 1));
		}
		for (int i=0;i<count;i++){
			if (i < along.size()){
				result[i] = along.get(i);
			} else {
				// Slots that detail left unfilled take the last polyline point, for example the
				// last slot when a step ends exactly on the final point; with zero length or a
				// single slot they take the first point.
				result[i] = (i == 0 || length <= 0) ? pl[0] : pl[pl.length-1];
			}
		}
		return result;
	}
}
