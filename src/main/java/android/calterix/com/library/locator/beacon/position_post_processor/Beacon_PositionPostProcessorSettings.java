/*
 * Holds the tunable parameters of the beacon position post-processor as typed entries in the
 * inherited params map, keyed by string constants and seeded with defaults when constructed. Each
 * getter reads its key through the inherited typed accessor, and each setter writes through the
 * matching typed setter and passes on its boolean result. addNameSpace prefixes a key with the
 * namespace and a colon to give a fully qualified parameter name. The key constants, default
 * constants, accessor pairs and constructor entries must stay in step, since the constructor is
 * the only place here that gives each key its starting value.
 */
package android.calterix.com.library.locator.beacon.position_post_processor;

import android.calterix.com.library.locator.base.FunctionSettings;

class Beacon_PositionPostProcessorSettings extends FunctionSettings
{

	/**
	 * Each key string identifies one parameter in params, and addNameSpace builds the qualified
	 * name from these same strings.
	 */
	public static final String Key_CalcAccuracy_On = "CalcAccuracy_On";
	public static final String Key_GPSAffinity_On = "GPSAffinity_On";
	public static final String Key_ExcludedRefPoints_On = "ExcludedRefPoints_On";
	public static final String Key_SpaceInterpolation_On = "SpaceInterpolation_On";
	public static final String Key_SpaceInterpolation_Value = "SpaceInterpolation_Value";
	public static final String Key_FloorChange_On = "FloorChange_On";
	public static final String Key_TimeInterpolation_On = "TimeInterpolation_On";
	public static final String Key_TimeInterpolation_DFactor = "TimeInterpolation_DFactor";
	public static final String Key_TimeInterpolation_PFactor = "TimeInterpolation_PFactor";
	public static final String Key_QualityBarriere_On = "QualityBarriere_On";

	/**
	 * Namespace prefix shared by every key of this class; addNameSpace joins it to a key with a
	 * colon.
	 */
	public static final String NAMESPACE_BEACON_POSITION_POST_PROCESSOR_SETTINGS = "Location.Beacon.Position.PostProcessor";

	public static final boolean Default_CalcAccuracy_On = false;
	public static final boolean Default_GPSAffinity_On = false;
	public static final boolean Default_ExcludedRefPoints_On = false;
	public static final boolean Default_SpaceInterpolation_On = false;
	/**
	 * Int default for space interpolation; it is stored as an int entry, so it is read back with
	 * getInt, as getSpaceInterpolation_Value does.
	 */
	public static final int     Default_SpaceInterpolation_Value = 5;
	public static final boolean Default_FloorChange_On = false;
	/**
	 * Time interpolation is the only on/off flag here that defaults to on; every other flag starts
	 * off.
	 */
	public static final boolean Default_TimeInterpolation_On = true;
	/**
	 * The f suffix makes both time interpolation factors float entries, read back through
	 * getFloat.
	 */
	public static final float Default_TimeInterpolation_DFactor = 0.1f;
	public static final float Default_TimeInterpolation_PFactor = 0.15f;
	public static final boolean Default_QualityBarriere_On = false;


	/**
	 * Example: addNameSpace("FloorChange_On") returns
	 * "Location.Beacon.Position.PostProcessor:FloorChange_On".
	 */
	public static String addNameSpace(String paramName)
	{
		return NAMESPACE_BEACON_POSITION_POST_PROCESSOR_SETTINGS + ":" + paramName;
	}


	/**
	 * Each getter and setter delegates to the inherited typed accessor with this class's key, and
	 * each setter returns whatever boolean the inherited setter reports.
	 */
	public boolean getCalcAccuracy_On() {  return getBoolean(Key_CalcAccuracy_On); }
	public boolean setCalcAccuracy_On(boolean Value) { return setBoolean(Key_CalcAccuracy_On, Value); }

	public boolean getGPSAffinity_On() {  return getBoolean(Key_GPSAffinity_On); }
	public boolean setGPSAffinity_On(boolean Value) { return setBoolean(Key_GPSAffinity_On, Value); }

	public boolean getExcludedRefPoints_On() {  return getBoolean(Key_ExcludedRefPoints_On); }
	public boolean setExcludedRefPoints_On(boolean Value) { return setBoolean(Key_ExcludedRefPoints_On, Value); }

	public boolean getSpaceInterpolation_On() {  return getBoolean(Key_SpaceInterpolation_On); }
	public boolean setSpaceInterpolation_On(boolean Value) { return setBoolean(Key_SpaceInterpolation_On, Value); }

	/**
	 * Space interpolation uses two separate keys, the on/off flag and this int value, so each is
	 * read and written on its own.
	 */
	public int getSpaceInterpolation_Value() { return getInt(Key_SpaceInterpolation_Value); }
	public boolean setSpaceInterpolation_Value(int Value) { return setInt(Key_SpaceInterpolation_Value, Value); }

	public boolean getFloorChange_On() {  return getBoolean(Key_FloorChange_On); }
	public boolean setFloorChange_On(boolean Value) { return setBoolean(Key_FloorChange_On, Value); }

	public boolean getTimeInterpolation_On() {  return getBoolean(Key_TimeInterpolation_On); }
	public boolean setTimeInterpolation_On(boolean Value) { return setBoolean(Key_TimeInterpolation_On, Value); }

	public float getTimeInterpolation_DFactor() {  return getFloat(Key_TimeInterpolation_DFactor); }
	public boolean setTimeInterpolation_DFactor(float Value) { return setFloat(Key_TimeInterpolation_DFactor, Value); }

	public float getTimeInterpolation_PFactor() {  return getFloat(Key_TimeInterpolation_PFactor); }
	public boolean setTimeInterpolation_PFactor(float Value) { return setFloat(Key_TimeInterpolation_PFactor, Value); }

	public boolean getQualityBarriere_On() {  return getBoolean(Key_QualityBarriere_On); }
	public boolean setQualityBarriere_On(boolean Value) { return setBoolean(Key_QualityBarriere_On, Value); }

	/**
	 * Seeds params with one SetEntry per key, built from its typed default constant, so every key
	 * that the accessors use has an entry from construction on.
	 */
	public Beacon_PositionPostProcessorSettings()
	{
		params.put(Key_CalcAccuracy_On, new SetEntry(Default_CalcAccuracy_On));
		params.put(Key_GPSAffinity_On, new SetEntry(Default_GPSAffinity_On));
		params.put(Key_ExcludedRefPoints_On, new SetEntry(Default_ExcludedRefPoints_On));
		params.put(Key_SpaceInterpolation_On, new SetEntry(Default_SpaceInterpolation_On));
		params.put(Key_SpaceInterpolation_Value, new SetEntry(Default_SpaceInterpolation_Value));
		params.put(Key_FloorChange_On, new SetEntry(Default_FloorChange_On));
		params.put(Key_QualityBarriere_On, new SetEntry(Default_QualityBarriere_On));
		params.put(Key_TimeInterpolation_On, new SetEntry(Default_TimeInterpolation_On));
		params.put(Key_TimeInterpolation_DFactor, new SetEntry(Default_TimeInterpolation_DFactor));
		params.put(Key_TimeInterpolation_PFactor, new SetEntry(Default_TimeInterpolation_PFactor));
	}
}
