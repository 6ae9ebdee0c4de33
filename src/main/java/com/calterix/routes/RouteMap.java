/*
 * Holds one map of a route graph, read from a serialized stream in this order: header, ID, name,
 * bounding rectangle, then counted lists of vertices, edges and links between maps. After reading,
 * linkEdges indexes the vertices by ID and resolves each edge's start and end vertex objects from
 * the stored IDs. It also registers every edge in its start vertex's edge list, so traversal
 * follows edges outward from a vertex. Map links are stored but not wired into vertices here.
 */
package com.calterix.routes;

import android.graphics.RectF;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.HashTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

class RouteMap {
	private final static int SER_ID = HashTools.GetHash("RouteMap");
	
	public boolean changed = false;
	
	private int id;
	private String name = "";
	private RectF rect = null;
	private final ArrayList<RouteVertex> vertices = new ArrayList<RouteVertex>();
	private final ArrayList<RouteEdge> edges = new ArrayList<RouteEdge>();
	private final ArrayList<RouteMapLink> mapLinks = new ArrayList<RouteMapLink>();
	
	private final TreeMap<Integer, RouteVertex> verticesByID= new TreeMap<Integer, RouteVertex>();

	
	public TreeMap<Integer, RouteVertex> getVerticesByID() {
		return verticesByID;
	}
	
	
	
	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public RectF getRect() {
		return rect;
	}



	public void setRect(RectF rect) {
		this.rect = rect;
	}



	public ArrayList<RouteVertex> getVertices() {
		return vertices;
	}



	public ArrayList<RouteEdge> getEdges() {
		return edges;
	}



	public ArrayList<RouteMapLink> getMapLinks() {
		return mapLinks;
	}

	protected void linkEdges(){
		
		// The index is rebuilt from scratch, but the vertex edge lists are not cleared, so a
		// repeated call appends every edge again.
		verticesByID.clear();
		
		Iterator<RouteVertex> vertexIt = vertices.iterator();
		while(vertexIt.hasNext()){
			RouteVertex v = vertexIt.next();
			verticesByID.put(v.getId(), v);
		}
		
		Iterator<RouteEdge> edgeIt = edges.iterator();
		while(edgeIt.hasNext()){
			RouteEdge e = edgeIt.next();
			
			// An edge whose start ID matches no vertex gets a null start vertex, and the add below
			// then throws NullPointerException; an unknown end ID just leaves the end vertex null.
			RouteVertex startVertex = verticesByID.get(e.getStartVertexID());
			RouteVertex endVertex = verticesByID.get(e.getEndVertexID());
			
			e.setStartVertex(startVertex);
			e.setEndVertex(endVertex);
			
			startVertex.getEdges().add(e);
		}
		
	}
	
	
	public boolean deserialize(Deserializer ds){
		
		try {
			if (ds.readAndTestObjectHashID(SER_ID) == false) return false;
			
			ds.readVersion();
			
			this.id = ds.readInt();
			this.name = ds.readUnicodeString();
			this.rect = ds.readRectF();
			
			//Vertices
			int vertexCount = ds.readCount();
			for (int i = 0; i < vertexCount; i++) {
				// A false from any item stops reading and returns false, and the items already
				// added stay in the lists.
				RouteVertex routeVertex = new RouteVertex(this);
				if (routeVertex.deserialize(ds) == false) return false;
				this.vertices.add(routeVertex);
			}

			//Edges
			int edgeCount = ds.readCount();
			for (int i = 0; i < edgeCount; i++) {
				RouteEdge routeEdge = new RouteEdge();
				if (routeEdge.deserialize(ds) == false) return false;
				this.edges.add(routeEdge);
			}
			
			//Links
			int linkCount = ds.readCount();
			for (int i = 0; i < linkCount; i++) {
				RouteMapLink routeEdge = new RouteMapLink();
				if (routeEdge.deserialize(ds) == false) return false;
				this.mapLinks.add(routeEdge);
			}
			

			linkEdges();

			return true;
		} catch (IOException e) {
			return false;
		}
		
		
	}
	
}
