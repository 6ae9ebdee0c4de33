/*
 * Holds the ref point pool settings on top of FunctionSettings, each option a key string, a typed
 * default and a getter/setter pair passing that key to the base's typed accessors. The constructor
 * seeds all four keys with their defaults, so an instance built in code carries every option. The
 * processor reads RemoveEmptyAndWeakRefPoints_On to decide whether to add the empty-and-weak step
 * to its chain, and that switch defaults to on.
 */
package com.calterix.locator.beacon.ref_point_pool_processor;

import com.calterix.locator.base.FunctionSettings;

class Beacon_RefPointPoolSettings extends FunctionSettings
{
    public static final String NAMESPACE_REF_POINT_POOL_SETTINGS = "Location.Beacon.RefPointPool";
    /**
     * E.g. "RemoveEuclidDist_On" becomes "Location.Beacon.RefPointPool:RemoveEuclidDist_On";
     * entries in params use the bare key.
     */
    public static String addNameSpace( String key ) { return NAMESPACE_REF_POINT_POOL_SETTINGS + ":" + key; }
    /**
     * The literal is spelled "RemovEmpty..." unlike the constant name; the literal is the key put
     * into params and passed to the accessors, so editing it changes which key this option is
     * stored and matched under.
     */
    public static final String Key_RemoveEmptyAndWeakRefPoints_On      = "RemovEmptyAndWeakRefPoints_On";
    public static final boolean Default_RemoveEmptyAndWeakRefPoints_On = true;
    public boolean getRemoveEmptyAndWeakRefPoints_On()                 { return getBoolean( Key_RemoveEmptyAndWeakRefPoints_On ); }
    public boolean setRemoveEmptyAndWeakRefPoints_On( boolean value )  { return setBoolean( Key_RemoveEmptyAndWeakRefPoints_On, value ); }

    public static final String Key_RemoveEuclidDist_On                 = "RemoveEuclidDist_On";
    public static final boolean Default_RemoveEuclidDist_On            = false;
    public boolean setRemoveEuclidDist_On( boolean value )             { return setBoolean( Key_RemoveEuclidDist_On, value ); }
    public boolean getRemoveEuclidDist_On()                            { return getBoolean( Key_RemoveEuclidDist_On ); }
    
    public static final String Key_RemoveEuclidDist_IndoorTolerance    = "RemoveEuclidDist_IndoorTolerance";
    /**
     * This float default 500f and the int default 20 below are seeded as SetEntry<Float> and
     * SetEntry<Integer> to match their getters.
     */
    public static final float Default_RemoveEuclidDist_IndoorTolerance = 500f;
    public boolean setRemoveEuclidDist_IndoorTolerance( float value )  { return setFloat( Key_RemoveEuclidDist_IndoorTolerance, value ); }
    public float getRemoveEuclidDist_IndoorTolerance()                 { return getFloat( Key_RemoveEuclidDist_IndoorTolerance ); }
    
    public static final String Key_RemoveEuclidDist_ResetTimeout       = "RemoveEuclidDist_ResetTimeout";
    public static final int Default_RemoveEuclidDist_ResetTimeout      = 20;
    public boolean setRemoveEuclidDist_ResetTimeout( int value )       { return setInt( Key_RemoveEuclidDist_ResetTimeout, value ); }
    public int getRemoveEuclidDist_ResetTimeout()                      { return getInt( Key_RemoveEuclidDist_ResetTimeout ); }

    public Beacon_RefPointPoolSettings()
    {
        super();
        /*
         * WARNING: next line required for constructing proper settings element
         * building directly instead deserialization
         * e.g.  s = new BluDotGPSFilterSettings(); 
         *       s.setFilterRange_Meter(12);
         *       -> on serialization only FilterRange_Meter is saved as key in property file
         */
    	params.put( Key_RemoveEmptyAndWeakRefPoints_On, new SetEntry<Boolean>( Default_RemoveEmptyAndWeakRefPoints_On ) );
    	// Together with the put above, each of the four keys gets one entry holding its default.
    	params.put( Key_RemoveEuclidDist_On, new SetEntry<Boolean>( Default_RemoveEuclidDist_On ) );
    	params.put( Key_RemoveEuclidDist_IndoorTolerance, new SetEntry<Float>( Default_RemoveEuclidDist_IndoorTolerance ) );
    	params.put( Key_RemoveEuclidDist_ResetTimeout, new SetEntry<Integer>( Default_RemoveEuclidDist_ResetTimeout ) );
    }
    
}
