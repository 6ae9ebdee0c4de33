package com.calterix.routes;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.HashTools;
import com.calterix.geoitems.Pos3D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * RouteVertex data container.
 */
class RouteVertex extends Pos3D {

	/** The ser id. */
	private static final int SER_ID = HashTools.GetHash("RouteVertex");

	/** The predecessor. */
	public RouteVertex predecessor = null;

	/** The properties by key. */
	private TreeMap<String, String> propertiesByKey = new TreeMap<String, String>();

	/** The edges. */
	private final ArrayList<RouteEdge> edges = new ArrayList<RouteEdge>();

	/** The map. */
	public final RouteMap map;

	/** The id. */
	private int id;

	/** The tag. */
	public Object tag;

	/** The distance. */
	public float distance;

	/**
	 * Instantiates a new RouteVertex.
	 *
	 * @param map
	 *            the map
	 */
	public RouteVertex(RouteMap map) {
		// Search state (distance, predecessor, tag) is reset by RouteProvider before each search;
		// map is used to flag the vertex's map as changed.
		this.map = map;
	}

	/**
	 * Gets the edges.
	 *
	 * @return the edges
	 */
	public ArrayList<RouteEdge> getEdges() {
		return edges;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Gets the properties by key.
	 *
	 * @return the properties by key
	 */
	public TreeMap<String, String> getPropertiesByKey() {
		return propertiesByKey;
	}

	/**
	 * Deserialize.
	 *
	 * @param deserializer
	 *            the deserializer
	 * @return true, if successful
	 */
	public boolean deserialize(Deserializer deserializer) {
		try {
			// A wrong object header returns false without reading further.
			if (!deserializer.readAndTestObjectHashID(SER_ID)) {
				return false;
			}
			// The version is read to advance the stream; its value is not checked.
			deserializer.readVersion();
			id = deserializer.readInt();
			x = deserializer.readFloat();
			y = deserializer.readFloat();
			z = deserializer.readFloat();
			propertiesByKey = deserializer.readProperties();
			return true;
		} catch (IOException e) {
			// On a read error the fields read so far keep their new values.
			return false;
		}
	}

}
