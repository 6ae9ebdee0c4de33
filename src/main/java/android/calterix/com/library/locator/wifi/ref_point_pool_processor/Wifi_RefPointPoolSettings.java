/*
 * Holds the options of the reference-point pool under string keys in the inherited
 * FunctionSettings params map, seeded with defaults by the constructor. The processor reads the
 * two switches to decide which filters to build. It also reads the tolerance and timeout values to
 * configure the distance filter.
 */
package android.calterix.com.library.locator.wifi.ref_point_pool_processor;

import android.calterix.com.library.locator.base.FunctionSettings;

class Wifi_RefPointPoolSettings extends FunctionSettings {
	
	// Keys
	public static final String Key_RemoveEmptyRefPoints_On ="RemovEmptyRefPoints_On";
	public static final String Key_RemoveEuclidDist_On="RemoveEuclidDist_On";
	public static final String Key_RemoveEuclidDist_ResetTimeout="RemoveEuclidDist_ResetTimeout";
	public static final String Key_RemoveEuclidDist_IndoorTolerance="RemoveEuclidDist_IndoorTolerance";
	
	// Defaults
	public static final boolean Default_RemoveEmptyRefPoints_On =false;
	public static final boolean Default_RemoveEuclidDist_On=false;
	/**
	 * Seconds used as the divisor in the distance filter's radius growth; 20 matches that filter's
	 * own field default.
	 */
	public static final int Default_RemoveEuclidDist_ResetTimeout=20;
	/**
	 * init always passes this value to the distance filter, overriding that filter's own default
	 * of 60.
	 */
	public static final float Default_RemoveEuclidDist_IndoorTolerance=500;
	
	public final static String NAMESPACE_REF_POINT_POOL_SETTINGS="Location.Wifi.RefPointPool";
	
	/**
	 * For example, addNameSpace("RemoveEuclidDist_On") gives
	 * "Location.Wifi.RefPointPool:RemoveEuclidDist_On".
	 */
	public static String addNameSpace(String settingsIdentifier)
	{
		return NAMESPACE_REF_POINT_POOL_SETTINGS + ":" + settingsIdentifier;
	}
	
	public boolean getRemoveEmptyRefPoints_On()
	{
		return getBoolean(Key_RemoveEmptyRefPoints_On);
	}
	public boolean setRemoveEmptyRefPoints_On(boolean value)
	{
		return setBoolean(Key_RemoveEmptyRefPoints_On, value);
	}	
	
	public boolean setRemoveEuclidDist_On(boolean value)
	{
		return setBoolean(Key_RemoveEuclidDist_On, value);
	}
	public boolean getRemoveEuclidDist_On()
	{
		return getBoolean(Key_RemoveEuclidDist_On);
	}
	
	/**
	 * Stored as a float under the tolerance key, which the constructor seeds from a float default.
	 */
	public boolean setRemoveEuclidDist_IndoorTolerance(float value)
	{
		return setFloat(Key_RemoveEuclidDist_IndoorTolerance, value);
	}
	public float getRemoveEuclidDist_IndoorTolerance()
	{
		return getFloat(Key_RemoveEuclidDist_IndoorTolerance);
	}	

	/**
	 * Stored with setInt, matching the int default seeded for this key.
	 */
	public boolean setRemoveEuclidDist_ResetTimeout(int value)
	{
		return setInt(Key_RemoveEuclidDist_ResetTimeout, value);
	}
	public int getRemoveEuclidDist_ResetTimeout()
	{
		return getInt(Key_RemoveEuclidDist_ResetTimeout);
	}	
	
	/**
	 * Constructor
	 */
	public Wifi_RefPointPoolSettings()
	{
		// Seeds all four keys with values typed to match their accessors, so a fresh instance has
		// both filters off, a tolerance of 500 and a timeout of 20.
		params.put(Key_RemoveEmptyRefPoints_On, new SetEntry(Default_RemoveEmptyRefPoints_On));
		params.put(Key_RemoveEuclidDist_On, new SetEntry(Default_RemoveEuclidDist_On));
		params.put(Key_RemoveEuclidDist_IndoorTolerance, new SetEntry(Default_RemoveEuclidDist_IndoorTolerance));
		params.put(Key_RemoveEuclidDist_ResetTimeout, new SetEntry(Default_RemoveEuclidDist_ResetTimeout));
	}
}
