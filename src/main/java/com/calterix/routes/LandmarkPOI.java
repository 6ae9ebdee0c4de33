/*
 * A point of interest with a geographic position, a level, a display name, a tag and an id, plus
 * links to other points and an attached object of any type. The two constructors set the same
 * fields, and the shorter one uses an empty tag. Neither constructor touches pos3D, the linked
 * list or the attached object, which start out null, empty and null.
 */
package com.calterix.routes;

import com.calterix.geoitems.Pos3D;

import java.util.ArrayList;
import java.util.UUID;

public class LandmarkPOI
{
	/**
	 * Not set by either constructor, so getPos3D returns null until a subclass or a class in this
	 * package assigns it.
	 */
	protected Pos3D   pos3D;
	protected double  longitude = 0;
	protected double  latitude = 0;
	protected int		  level = 0;
	protected String displayName = "";
	protected String tag = "";
	/**
	 * Starts as an empty list, and the getter returns this same list, so callers who add to it
	 * change this point's links directly.
	 */
	protected ArrayList<LandmarkPOI> linkedLandmarkPOIs = new ArrayList<LandmarkPOI>();
	/**
	 * Payload for callers; this class only stores and returns it.
	 */
	protected Object obj = null;


	
	/**
	 * Supplied by the caller at construction; this class does not generate it.
	 */
	protected UUID uid;

	public LandmarkPOI(double latitude, double longitude, int level, UUID uid, String displayName)
	{
		this.latitude    = latitude;
		this.longitude    = longitude;
		this.level   = level;
		this.uid         = uid;
		this.displayName = displayName;
		this.tag = "";
	}
	
	public LandmarkPOI( double latitude, double longitude, int level, UUID uid, String displayName, String tag)
	{
		this.latitude   = latitude;
		this.longitude   = longitude;
		this.level    = level;
		this.uid         = uid;
		this.displayName = displayName;
		this.tag         = tag;
	}

	public Object getObj()
	{
		return obj;
	}

	public void setObj(Object obj)
	{
		this.obj = obj;
	}

	public ArrayList<LandmarkPOI> getLinkedLandmarkPOIs()
	{
		return linkedLandmarkPOIs;
	}

	public void setLinkedLandmarkPOIs(ArrayList<LandmarkPOI> linkedLandmarkPOIs)
	{
		// Replaces the list reference itself, so later changes to the passed list show up here.
		this.linkedLandmarkPOIs = linkedLandmarkPOIs;
	}
	
	

	/**
	 * getter for {@link #longitude}
	 */
	public double getLongitude()
	{
		return this.longitude;
	}
	
	/**
	 * getter for {@link #latitude}
	 */
	public double getLatitude()
	{
		return this.latitude;
	}
	
	/**
	 * getter for {@link #level}
	 */
	public int getLevel()
	{
		return this.level;
	}

	/**
	 * getter for {@link #displayName}
	 */
	public String getDisplayName()
	{
		return this.displayName;
	}

	/**
	 * getter for {@link #tag}
	 */
	public String getTag()
	{
		return this.tag;
	}

	public UUID getUid()
	{
		return this.uid;
	}

	public Pos3D getPos3D() {
		return pos3D;
	}


}
