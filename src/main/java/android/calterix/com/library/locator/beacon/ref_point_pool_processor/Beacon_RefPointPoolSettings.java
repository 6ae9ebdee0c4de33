/*
 * Holds the reference point pool settings as typed entries in the inherited params map, seeded
 * with defaults in the constructor and read or written through typed accessor pairs.
 * Beacon_RefPointPoolProcessor reads the RemoveEmptyAndWeak flag in init to decide whether that
 * filter step joins the pipeline, and applies incoming changes through the inherited
 * doApplyAndReturnChanged.
 */
package android.calterix.com.library.locator.beacon.ref_point_pool_processor;

import android.calterix.com.library.locator.base.FunctionSettings;

class Beacon_RefPointPoolSettings extends FunctionSettings
{

	/**
	 * Lookups go by the key string value, so a caller that passes a raw key must match this exact
	 * string.
	 */
	public static final String Key_RemoveEmptyAndWeakRefPoints_On = "RemovEmptyAndWeakRefPoints_On";
	public static final String Key_RemoveEuclidDist_On = "RemoveEuclidDist_On";
	public static final String Key_RemoveEuclidDist_ResetTimeout = "RemoveEuclidDist_ResetTimeout";
	public static final String Key_RemoveEuclidDist_IndoorTolerance = "RemoveEuclidDist_IndoorTolerance";

	public static final String NAMESPACE_REF_POINT_POOL_SETTINGS = "Location.Beacon.RefPointPool";

	/**
	 * Empty-and-weak removal defaults to on, so a processor built from defaults runs that filter.
	 */
	public static final boolean Default_RemoveEmptyAndWeakRefPoints_On = true;
	public static final boolean Default_RemoveEuclidDist_On = false;
	/**
	 * Stored as an int entry and read back with getInt.
	 */
	public static final int Default_RemoveEuclidDist_ResetTimeout = 20;
	/**
	 * Stored as a float entry and read back through getFloat.
	 */
	public static final float Default_RemoveEuclidDist_IndoorTolerance = 500.f;


	/**
	 * Example: addNameSpace("RemoveEuclidDist_On") returns
	 * "Location.Beacon.RefPointPool:RemoveEuclidDist_On".
	 */
	public static String addNameSpace(String paramName)
	{
		return NAMESPACE_REF_POINT_POOL_SETTINGS + ":" + paramName;
	}

	public boolean getRemoveEmptyAndWeakRefPoints_On() {  return getBoolean(Key_RemoveEmptyAndWeakRefPoints_On); }
	public boolean setRemoveEmptyAndWeakRefPoints_On(boolean Value) { return setBoolean(Key_RemoveEmptyAndWeakRefPoints_On, Value); }
	public boolean setRemoveEuclidDist_On(boolean Value) { return setBoolean(Key_RemoveEuclidDist_On, Value); }
	public boolean getRemoveEuclidDist_On() { return getBoolean(Key_RemoveEuclidDist_On); }
	public boolean setRemoveEuclidDist_IndoorTolerance(float Value) { return setFloat(Key_RemoveEuclidDist_IndoorTolerance, Value); }
	public float getRemoveEuclidDist_IndoorTolerance() { return getFloat(Key_RemoveEuclidDist_IndoorTolerance); }
	public boolean setRemoveEuclidDist_ResetTimeout(int Value) { return setInt(Key_RemoveEuclidDist_ResetTimeout, Value); }
	public int getRemoveEuclidDist_ResetTimeout() { return getInt(Key_RemoveEuclidDist_ResetTimeout); }

	/**
	 * Puts one entry per key, built from its typed default, so every accessor's key has a value
	 * from construction on.
	 */
	public Beacon_RefPointPoolSettings()
	{
		params.put(Key_RemoveEmptyAndWeakRefPoints_On, new SetEntry(Default_RemoveEmptyAndWeakRefPoints_On));
		params.put(Key_RemoveEuclidDist_On, new SetEntry(Default_RemoveEuclidDist_On));
		params.put(Key_RemoveEuclidDist_IndoorTolerance, new SetEntry(Default_RemoveEuclidDist_IndoorTolerance));
		params.put(Key_RemoveEuclidDist_ResetTimeout, new SetEntry(Default_RemoveEuclidDist_ResetTimeout));
	}
}
