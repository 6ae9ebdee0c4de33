/*
 * Holds the position finder's four settings (function on/off, negative criterion, mode and weight)
 * under string keys in the inherited params map. BeaconPositionFinder creates one, feeds it
 * key/value changes and rebuilds its function list whenever a change is reported, reading the
 * values back through the typed getters below.
 */
package android.calterix.com.library.locator.beacon.position_finder;

import android.calterix.com.library.locator.base.FunctionSettings;

/**
 * Each key is registered in the constructor with a default of the type its getter and setter use.
 */
public class BeaconPositionFinderSettings extends FunctionSettings {

    /**
     * Only addNameSpace uses the namespace; the keys stored in params carry no prefix.
     */
    public static final String NAMESPACE_POSITION_FINDER_SETTINGS = "Location.Beacon.PositionFinder";


    /**
     * When this is false, init adds no function, so the finder's function list stays empty.
     */
    public static final String Key_NormalDistribution_On = "NormalDistribution_On";
    public static final boolean Default_NormalDistribution_On = true;

    public static final String Key_NormalDistribution_UseNegOn = "NormalDistribution_UseNegOn";
    public static final boolean Default_NormalDistribution_UseNegOn = false;

    /**
     * The mode is stored as a plain int; setMode in the function receives it without any range
     * check.
     */
    public static final String Key_NormalDistribution_Mode = "NormalDistribution_Mode";
    /**
     * Mode 1 is MODE_POSITIVE_PROP in BeaconFunctionNormalDistribution.
     */
    public static final int Default_NormalDistribution_Mode = 1;

    /**
     * The factor is read as a float and handed to the function's setFactor, so it weights the
     * function in calcFunctionResult.
     */
    public static final String Key_NormalDistribution_Factor = "NormalDistribution_Factor";
    /**
     * Weight of the normal distribution result in the finder's weighted mean.
     */
    public static final float Default_NormalDistribution_Factor = 1.0f;


    /**
     * Prefixes the key with the namespace and a colon, e.g. "NormalDistribution_On" becomes
     * "Location.Beacon.PositionFinder:NormalDistribution_On".
     */
    public static String addNameSpace(String s) {
        return NAMESPACE_POSITION_FINDER_SETTINGS + ":" + s;
    }

    public boolean getNormalDistribution_On() {
        return getBoolean(Key_NormalDistribution_On);
    }

    public void setNormalDistribution_On(boolean v) {
        setBoolean(Key_NormalDistribution_On, v);
    }

    public boolean getNormalDistribution_UseNegOn() {
        return getBoolean(Key_NormalDistribution_UseNegOn);
    }

    public void setNormalDistribution_UseNegOn(boolean v) {
        setBoolean(Key_NormalDistribution_UseNegOn, v);
    }

    public float getNormalDistribution_Factor() {
        return getFloat(Key_NormalDistribution_Factor);
    }

    public void setNormalDistribution_Factor(float v) {
        setFloat(Key_NormalDistribution_Factor, v);
    }

    public int getNormalDistribution_Mode() {
        return getInt(Key_NormalDistribution_Mode);
    }

    public void setNormalDistribution_Mode(int v) {
        setInt(Key_NormalDistribution_Mode, v);
    }

    /**
     * The four puts fill params before any setter runs, so each getter finds an entry even if
     * nothing was ever set.
     */
    public BeaconPositionFinderSettings() {
        params.put(Key_NormalDistribution_On, new SetEntry(Default_NormalDistribution_On));
        params.put(Key_NormalDistribution_Factor, new SetEntry(Default_NormalDistribution_Factor));
        params.put(Key_NormalDistribution_UseNegOn, new SetEntry(Default_NormalDistribution_UseNegOn));
        params.put(Key_NormalDistribution_Mode, new SetEntry(Default_NormalDistribution_Mode));
    }

}
