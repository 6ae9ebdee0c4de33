/*
 * Directed edge of a route graph that carries an ID, a cost, string properties and the IDs of its
 * start and end vertices. deserialize fills only these values. The vertex object references stay
 * null until RouteMap.linkEdges resolves them from the IDs.
 */
package com.calterix.routes;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.HashTools;

import java.io.IOException;
import java.util.TreeMap;

class RouteEdge {

	private final static int SER_ID = HashTools.GetHash("RouteEdge");
	
	private int id;
	private TreeMap<String, String> propertiesByKey = new TreeMap<String, String>();
	private RouteVertex startVertex;
	private RouteVertex endVertex;
	private int startVertexID;
	private int endVertexID;
	private float costs;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public TreeMap<String, String> getPropertiesByKey() {
		return propertiesByKey;
	}
	public void setPropertiesByKey(TreeMap<String, String> propertiesByKey) {
		this.propertiesByKey = propertiesByKey;
	}
	public RouteVertex getStartVertex() {
		return startVertex;
	}
	public void setStartVertex(RouteVertex startVertex) {
		this.startVertex = startVertex;
	}
	public RouteVertex getEndVertex() {
		return endVertex;
	}
	public void setEndVertex(RouteVertex endVertex) {
		this.endVertex = endVertex;
	}
	public int getStartVertexID() {
		return startVertexID;
	}
	public void setStartVertexID(int startVertexID) {
		this.startVertexID = startVertexID;
	}
	public int getEndVertexID() {
		return endVertexID;
	}
	public void setEndVertexID(int endVertexID) {
		this.endVertexID = endVertexID;
	}
	public float getCosts() {
		return costs;
	}
	public void setCosts(float costs) {
		this.costs = costs;
	}
	
	
	public boolean deserialize(Deserializer ds){
		
		try {
			// A hash mismatch stops before any field is read; an IOException partway through also
			// returns false, but fields read before it have already been overwritten.
			if (ds.readAndTestObjectHashID(SER_ID) == false) return false;
			
			// The version is read only to advance the stream, and its value is discarded; the
			// field order below must match the writer's order.
			ds.readVersion();
			
			this.id = ds.readInt();
			this.costs = ds.readFloat();
			this.startVertexID = ds.readInt();
			this.endVertexID = ds.readInt();
			this.propertiesByKey = ds.readProperties();
			
			return true;
		} catch (  IOException e) {
			return false;
		}

		
	}
}
