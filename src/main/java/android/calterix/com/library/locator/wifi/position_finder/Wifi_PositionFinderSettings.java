/*
 * Holds the position finder's four normal distribution settings; Wifi_PositionFinder reads them in
 * init to decide whether to build that scoring function and to set its factor, negative criterion
 * flag and mode. Each setter writes the same key its getter reads, so a value set is returned by
 * the next get.
 */
package android.calterix.com.library.locator.wifi.position_finder;

import android.calterix.com.library.locator.base.FunctionSettings;

/**
 * Typed accessors over the params map. The constructor seeds every key with its default, so each
 * getter has a value.
 */
class Wifi_PositionFinderSettings extends FunctionSettings	{

	/**
	 * Keys in params are stored without this namespace; only addNameSpace attaches it.
	 */
	public final static String NAMESPACE_POSITION_FINDER_SETTINGS = "Location.Wifi.PositionFinder";

	/**
	 * For example, "NormalDistribution_On" becomes
	 * "Location.Wifi.PositionFinder:NormalDistribution_On".
	 */
	public static String addNameSpace(String name)
	{
		return NAMESPACE_POSITION_FINDER_SETTINGS + ":" + name;
	}

	// NormalDistribution Function
	public static final String Key_NormalDistribution_On = "NormalDistribution_On";
	/**
	 * These strings are the params map keys and are the keys compared in doApplyAndReturnChanged.
	 */
	public static final String Key_NormalDistribution_Factor = "NormalDistribution_Factor";
	public static final String Key_NormalDistribution_UseNegOn = "NormalDistribution_UseNegOn";
	public static final String Key_NormalDistribution_Mode = "NormalDistribution_Mode";
	public static final boolean Default_NormalDistribution_On = true;
	/**
	 * Weight of the function in Wifi_PositionFinder's weighted mean; with a single function any
	 * positive factor gives the same result, since r*f/f = r.
	 */
	public static final float Default_NormalDistribution_Factor = 1;
	public static final boolean Default_NormalDistribution_UseNegOn = true;
	/**
	 * 1 equals Wifi_FunctionNormalDistribution.MODE_POSITIVE_PROP.
	 */
	public static final int Default_NormalDistribution_Mode = 1;

	/**
	 * When false, init builds an empty function list, so no function scores the reference points.
	 */
	public boolean getNormalDistribution_On()
	{
		return getBoolean(Key_NormalDistribution_On);
	}

	public void setNormalDistribution_On(boolean value)
	{
		setBoolean(Key_NormalDistribution_On, value);
	}

	public boolean getNormalDistribution_UseNegOn()
	{
		return getBoolean(Key_NormalDistribution_UseNegOn);
	}

	public void setNormalDistribution_UseNegOn(boolean value)
	{
		setBoolean(Key_NormalDistribution_UseNegOn, value);
	}

	/**
	 * A factor of 0 on the only enabled function makes the weighted mean 0/0, which is NaN.
	 */
	public float getNormalDistribution_Factor()
	{
		return getFloat(Key_NormalDistribution_Factor);
	}

	public void setNormalDistribution_Factor(float value)
	{
		setFloat(Key_NormalDistribution_Factor, value);
	}

	public int getNormalDistribution_Mode()
	{
		return getInt(Key_NormalDistribution_Mode);
	}

	public void setNormalDistribution_Mode(int value)
	{
		setInt(Key_NormalDistribution_Mode, value);
	}

	// Constructor
	public Wifi_PositionFinderSettings()
	{
		// NormalDistribution Function
		params.put(Key_NormalDistribution_On, new SetEntry(Default_NormalDistribution_On));
		// Each default constant's Java type matches the typed getter used for its key.
		params.put(Key_NormalDistribution_Factor, new SetEntry(Default_NormalDistribution_Factor));
		params.put(Key_NormalDistribution_UseNegOn, new SetEntry(Default_NormalDistribution_UseNegOn));
		params.put(Key_NormalDistribution_Mode, new SetEntry(Default_NormalDistribution_Mode));
	}
}
