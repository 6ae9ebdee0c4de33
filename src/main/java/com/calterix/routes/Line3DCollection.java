/*
 * Chains Line3D segments, in the order they were added, into one path and measures along it. It
 * gives the total length, the nearest-segment distance and a point's relative position along the
 * whole path. It also maps a length or a fraction back to a position.
 */
package com.calterix.routes;

import com.calterix.geoitems.Pos3D;

import java.util.ArrayList;
import java.util.Iterator;

class Line3DCollection {

	private ArrayList<Line3D> items = new ArrayList<Line3D>();
	
	public Line3DCollection() {
	}
	
	public void add(Line3D line){
		this.items.add(line);
	}
	
	public float getLength(){
		float result = 0;
		Iterator<Line3D> iterator = this.items.iterator();
		while(iterator.hasNext()){
			result += iterator.next().getLength();
		}
		return result;
	}
	
	protected Line3D getBestLine(Pos3D pos){
		float bestDistance = Float.POSITIVE_INFINITY;
		Line3D bestLine = null;
		
		Iterator<Line3D> iterator = this.items.iterator();
		while(iterator.hasNext()){
			Line3D l = iterator.next();
			float distance = l.distanceTo(pos);
			// Because <= lets a later segment win a tie and infinity <= infinity holds, a
			// non-empty collection returns its last line even when no segment is on the point's
			// level; the result is null only when the collection is empty.
			if (distance <= bestDistance){
				bestDistance = distance;
				bestLine = l;
			}
			l.getLength();
		}
		return bestLine;
	}
	public float getDistance(Pos3D pos){
		float result = Float.POSITIVE_INFINITY;
		Iterator<Line3D> lineIt = items.iterator();
		while(lineIt.hasNext()){
			float t = lineIt.next().distanceTo(pos);
			if (t < result) result = t;
		}
		return result;
	}
	
	public float getRelLengthAt(Pos3D pos, float outerLimit){
		float result = 0;
		float beforeLength = 0;
		float minDistance = outerLimit;
		
		Iterator<Line3D> lineIt = items.iterator();
		while(lineIt.hasNext()){
			Line3D l = lineIt.next();
			float distance = l.distanceTo(pos);
			if (distance <= minDistance){
				
				//Entfernung kleiner, neuer Platz
			    result = (l.getRelPosition(pos) * l.getLength() + beforeLength) / this.getLength();
			    minDistance = distance;
			}
			beforeLength += l.getLength();
		}
		
		
		return result;
	}

	public Pos3D getPosAtLength(float length){
		if (length < 0) {
			length = 0;
		}
		if (length > this.getLength()) {
			length = this.getLength();
		}
		
		for (Line3D line : this.items) {
			// Example: segments of 10 and 30 with length 25 leave 15 after the first segment, then
			// 15/30 = 0.5 along the second.
			if (length > line.getLength()) {
				length -=line.getLength(); 
			}
			else {
				return line.getPercentagePos(length / line.getLength());
			}
		}
		
		// Reached only when rounding leaves a remainder after the last segment; on an empty
		// collection get(-1) throws IndexOutOfBoundsException.
		return this.items.get(this.items.size() - 1).pos2;
	}
	
	/***
	 * Returns a coordinate from percentage (from 0 to 1).
	 * @param percentage
	 * @return 
	 */
	public Pos3D getPosAtPercentage(float percentage){
		if (percentage < 0) {
			percentage = 0;
		}
		if (percentage > 1) {
			percentage = 1;
		}
		
		return this.getPosAtLength(this.getLength() * percentage);
	}
}
