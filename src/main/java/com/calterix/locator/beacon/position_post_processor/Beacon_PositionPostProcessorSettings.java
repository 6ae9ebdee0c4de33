/*
 * Holds the tunable options for the beacon position post-processing step as named entries on top
 * of FunctionSettings. Each option is a key string, a typed default and a getter/setter pair that
 * passes that key to the base class's typed accessors. The constructor seeds an entry for every
 * key with its default, so an instance built in code carries all ten options and not only those
 * set later. The class is package-private, so only code in this package can build or read it.
 */
package com.calterix.locator.beacon.position_post_processor;

import com.calterix.locator.base.FunctionSettings;

class Beacon_PositionPostProcessorSettings extends FunctionSettings
{
    public static final String NAMESPACE_BEACON_POSITION_POST_PROCESSOR_SETTINGS = "Location.Beacon.Position.PostProcessor";
    /**
     * Prefixes a bare key with the namespace and a colon, e.g. "FloorChange_On" becomes
     * "Location.Beacon.Position.PostProcessor:FloorChange_On"; the keys put into params in the
     * constructor stay unprefixed.
     */
    public static String addNameSpace( String key ) { return NAMESPACE_BEACON_POSITION_POST_PROCESSOR_SETTINGS + ":" + key; }
    /**
     * The key string, not the constant name, is what the option is stored under in params and
     * passed to the base accessors, so editing the literal changes which stored or incoming key it
     * matches, while renaming the constant does not.
     */
    public static final String Key_CalcAccuracy_On                      = "CalcAccuracy_On";
    public static final boolean Default_CalcAccuracy_On                 = false;
    public boolean getCalcAccuracy_On()                                { return getBoolean( Key_CalcAccuracy_On ); }
    /**
     * Returns the base setter's boolean result unchanged.
     */
    public boolean setCalcAccuracy_On( boolean value )                 { return setBoolean( Key_CalcAccuracy_On, value ); }
    
    public static final String Key_GPSAffinity_On                      = "GPSAffinity_On";
    public static final boolean Default_GPSAffinity_On                 = false;
    public boolean getGPSAffinity_On()                                { return getBoolean( Key_GPSAffinity_On ); }
    public boolean setGPSAffinity_On( boolean value )                 { return setBoolean( Key_GPSAffinity_On, value ); }
    
    public static final String Key_ExcludedRefPoints_On                = "ExcludedRefPoints_On";
    public static final boolean Default_ExcludedRefPoints_On           = false;
    public boolean getExcludedRefPoints_On()                            { return getBoolean( Key_ExcludedRefPoints_On ); }
    public boolean setExcludedRefPoints_On( boolean value )             { return setBoolean( Key_ExcludedRefPoints_On, value ); }
    
    public static final String Key_SpaceInterpolation_On               = "SpaceInterpolation_On";
    public static final boolean Default_SpaceInterpolation_On          = false;
    public boolean getSpaceInterpolation_On()                           { return getBoolean( Key_SpaceInterpolation_On ); }
    public boolean setSpaceInterpolation_On( boolean value )            { return setBoolean( Key_SpaceInterpolation_On, value ); }
    
    public static final String Key_SpaceInterpolation_Value            = "SpaceInterpolation_Value";
    /**
     * Integer option read through getInt, so its constructor entry must be a SetEntry<Integer>;
     * default 5.
     */
    public static final int Default_SpaceInterpolation_Value           = 5;
    public int getSpaceInterpolation_Value()                      { return getInt( Key_SpaceInterpolation_Value ); }
    public boolean setSpaceInterpolation_Value( int value )     { return setInt( Key_SpaceInterpolation_Value, value ); }

    public static final String Key_FloorChange_On                      = "FloorChange_On";
    public static final boolean Default_FloorChange_On                 = false;
    public boolean getFloorChange_On()                                { return getBoolean( Key_FloorChange_On ); }
    public boolean setFloorChange_On( boolean value )                 { return setBoolean( Key_FloorChange_On, value ); }

    public static final String Key_TimeInterpolation_On                = "TimeInterpolation_On";
    /**
     * The only on/off option here that defaults to true; every other switch starts false.
     */
    public static final boolean Default_TimeInterpolation_On           = true;
    public boolean getTimeInterpolation_On()                             { return getBoolean( Key_TimeInterpolation_On ); }
    public boolean setTimeInterpolation_On( boolean value )              { return setBoolean( Key_TimeInterpolation_On, value ); }
    
    public static final String Key_TimeInterpolation_DFactor           = "TimeInterpolation_DFactor";
    /**
     * Float option read through getFloat; this default 0.1f and the PFactor default 0.15f below
     * are seeded as SetEntry<Float> to match their getters.
     */
    public static final float Default_TimeInterpolation_DFactor        = 0.1f;
    public float getTimeInterpolation_DFactor()                        { return getFloat( Key_TimeInterpolation_DFactor ); }
    public boolean setTimeInterpolation_DFactor( float value )         { return setFloat( Key_TimeInterpolation_DFactor, value ); }
    
    public static final String Key_TimeInterpolation_PFactor           = "TimeInterpolation_PFactor";
    public static final float Default_TimeInterpolation_PFactor        = 0.15f;
    public float getTimeInterpolation_PFactor()                        { return getFloat( Key_TimeInterpolation_PFactor ); }
    public boolean setTimeInterpolation_PFactor( float value )         { return setFloat( Key_TimeInterpolation_PFactor, value ); }
    
    
    public static final String Key_QualityBarriere_On                  = "QualityBarriere_On";
    public static final boolean Default_QualityBarriere_On             = false;
    public boolean getQualityBarriere_On()                             { return getBoolean( Key_QualityBarriere_On ); }
    public boolean setQualityBarriere_On( boolean value )              { return setBoolean( Key_QualityBarriere_On, value ); }

    
    public Beacon_PositionPostProcessorSettings()
    {
        super();
        /*
         * WARNING: next line required for constructing proper settings element
         * building directly instead deserialization
         * e.g.  s = new BluDotGPSFilterSettings(); 
         *       s.setFilterRange_Meter(12);
         *       -> on serialization only FilterRange_Meter is saved as key in property file
         */
        params.put( Key_CalcAccuracy_On, new SetEntry<Boolean>( Default_CalcAccuracy_On ) );
        // Together with the put above, each of the ten keys gets exactly one entry holding its
        // default, with the SetEntry type matching its getter: Boolean for switches, Integer for
        // SpaceInterpolation_Value, Float for the two factors. Adding an option needs both its
        // constants and a put here, or a freshly built instance lacks it.
        params.put( Key_GPSAffinity_On, new SetEntry<Boolean>( Default_GPSAffinity_On ) );
        params.put( Key_ExcludedRefPoints_On, new SetEntry<Boolean>( Default_ExcludedRefPoints_On ) );
        
        params.put( Key_SpaceInterpolation_On, new SetEntry<Boolean>( Default_SpaceInterpolation_On ) );
        params.put( Key_SpaceInterpolation_Value, new SetEntry<Integer>( Default_SpaceInterpolation_Value ) );
        
        params.put( Key_FloorChange_On, new SetEntry<Boolean>( Default_FloorChange_On ) );
        
        params.put( Key_QualityBarriere_On, new SetEntry<Boolean>( Default_QualityBarriere_On ) );
        
        params.put( Key_TimeInterpolation_On, new SetEntry<Boolean>( Default_TimeInterpolation_On ) );
        params.put( Key_TimeInterpolation_DFactor, new SetEntry<Float>( Default_TimeInterpolation_DFactor ) );
        params.put( Key_TimeInterpolation_PFactor, new SetEntry<Float>( Default_TimeInterpolation_PFactor ) );
    }
}
