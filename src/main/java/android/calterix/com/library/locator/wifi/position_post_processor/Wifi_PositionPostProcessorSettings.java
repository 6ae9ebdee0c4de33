/*
 * Holds the WiFi position post-processor options as typed values under string keys in the params
 * map inherited from FunctionSettings. The constructor seeds every key with its default. Each
 * getter and setter pair then reads or writes one key through the inherited typed accessor. The
 * setters return whatever that inherited setter reports.
 */
package android.calterix.com.library.locator.wifi.position_post_processor;

import android.calterix.com.library.locator.base.FunctionSettings;

/**
 * Package-private, so code outside this package reaches these options only through classes in the
 * package.
 */
class Wifi_PositionPostProcessorSettings extends FunctionSettings {
	
	// Keys
	public static final String Key_CalcAccuracy_On ="CalcAccuracy_On"; 
	public static final String Key_GPSAffinity_On ="GPSAffinity_On";
	public static final String Key_ExcludedRefPoints_On ="ExcludedRefPoints_On";
	public static final String Key_SpaceInterpolation_On ="SpaceInterpolation_On";
	/**
	 * Read and written with getInt and setInt, unlike the neighbouring switches, which use the
	 * boolean accessors.
	 */
	public static final String Key_SpaceInterpolation_Value ="SpaceInterpolation_Value";
	public static final String Key_FloorChange_On ="FloorChange_On";
	public static final String Key_QualityBarriere_On ="QualityBarriere_On";
	
	/**
	 * The two factor keys below hold floats and are read with getFloat, so their defaults are
	 * declared as float literals.
	 */
	public static final String Key_TimeInterpolation_On ="TimeInterpolation_On";
	public static final String Key_TimeInterpolation_DFactor ="TimeInterpolation_DFactor";
	public static final String Key_TimeInterpolation_PFactor ="TimeInterpolation_PFactor";
	
	// Defaults
	public static final boolean Default_CalcAccuracy_On =false; 
	public static final boolean Default_GPSAffinity_On =true;
	public static final boolean Default_ExcludedRefPoints_On =false;
	public static final boolean Default_SpaceInterpolation_On =false;
	/**
	 * Declared as int so the constructor stores it under the same type that
	 * getSpaceInterpolation_Value reads back with getInt.
	 */
	public static final int Default_SpaceInterpolation_Value =5;
	public static final boolean Default_FloorChange_On =true;
	public static final boolean Default_QualityBarriere_On =false;
	
	public static final boolean Default_TimeInterpolation_On =true;
	/**
	 * The F suffix keeps this a float, matching the float accessors used for this key; the same
	 * holds for the P factor below.
	 */
	public static final float Default_TimeInterpolation_DFactor =0.1F;
	public static final float Default_TimeInterpolation_PFactor =0.15F;
	
	/**
	 * Prefix joined to a key by addNameSpace with a colon separator.
	 */
	public final static String NAMESPACE_WIFI_POSITION_POST_PROCESSOR_SETTINGS="Location.Wifi.Position.PostProcessor";
	
	/**
	 * Builds a qualified identifier; for example, addNameSpace("FloorChange_On") gives
	 * "Location.Wifi.Position.PostProcessor:FloorChange_On".
	 */
	public static String addNameSpace(String settingsIdentifier)
	{
		return NAMESPACE_WIFI_POSITION_POST_PROCESSOR_SETTINGS + ":" + settingsIdentifier;
	}
	
	public boolean getCalcAccuracy_On()
	{
		return getBoolean(Key_CalcAccuracy_On);
	}
	public boolean setCalcAccuracy_On(boolean value)
	{
		return setBoolean(Key_CalcAccuracy_On, value);
	}
	public boolean getGPSAffinity_On()
	{
		return getBoolean(Key_GPSAffinity_On);
	}
	public boolean setGPSAffinity_On(boolean value)
	{
		return setBoolean(Key_GPSAffinity_On, value);
	}
	
	public boolean getExcludedRefPoints_On()
	{
		return getBoolean(Key_ExcludedRefPoints_On);
	}
	public boolean setExcludedRefPoints_On(boolean value)
	{
		return setBoolean(Key_ExcludedRefPoints_On, value);
	}
	
	public boolean getSpaceInterpolation_On()
	{
		return getBoolean(Key_SpaceInterpolation_On);
	}
	public boolean setSpaceInterpolation_On(boolean value)
	{
		return setBoolean(Key_SpaceInterpolation_On, value);
	}
	
	public int getSpaceInterpolation_Value()
	{
		return getInt(Key_SpaceInterpolation_Value);
	}
	public boolean setSpaceInterpolation_Value(int value)
	{
		return setInt(Key_SpaceInterpolation_Value, value);
	}
	
	public boolean getFloorChange_On()
	{
		return getBoolean(Key_FloorChange_On);
	}
	public boolean setFloorChange_On(boolean value)
	{
		return setBoolean(Key_FloorChange_On, value);
	}
	
	public boolean getTimeInterpolation_On()
	{
		return getBoolean(Key_TimeInterpolation_On);
	}
	public boolean setTimeInterpolation_On(boolean value)
	{
		return setBoolean(Key_TimeInterpolation_On, value);
	}
	
	/**
	 * Reads the D factor as a float; the P factor accessors below follow the same pattern under
	 * their own key.
	 */
	public float getTimeInterpolation_DFactor()
	{
		return getFloat(Key_TimeInterpolation_DFactor);
	}
	public boolean setTimeInterpolation_DFactor(float value)
	{
		return setFloat(Key_TimeInterpolation_DFactor, value);
	}
	
	public float getTimeInterpolation_PFactor()
	{
		return getFloat(Key_TimeInterpolation_PFactor);
	}
	public boolean setTimeInterpolation_PFactor(float value)
	{
		return setFloat(Key_TimeInterpolation_PFactor, value);
	}
	
	/**
	 * Declared after the time interpolation accessors, although its key and default sit with the
	 * other switches above.
	 */
	public boolean getQualityBarriere_On()
	{
		return getBoolean(Key_QualityBarriere_On);
	}
	public boolean setQualityBarriere_On(boolean value)
	{
		return setBoolean(Key_QualityBarriere_On, value);
	}
	
	/**
	 * Constructor
	 */
	public Wifi_PositionPostProcessorSettings()
	{
		// Seeds one entry per key. Each default's Java type (boolean, int or float) matches the
		// typed getter used for that key, so a fresh instance answers every getter with the
		// Default_ constant of that option.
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
