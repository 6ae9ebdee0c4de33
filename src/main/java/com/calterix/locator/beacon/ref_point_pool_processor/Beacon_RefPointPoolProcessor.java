/*
 * Builds the candidate ref points for a scan by taking the ref points of the routes the route
 * map's helper finds for that scan and passing them through a chain of pool functions. init builds
 * the chain from settings, lazily with defaults on first use, and again whenever a settings change
 * reports a difference. createRefPoints and notifySettingsChanged are synchronized on the
 * instance, so the chain is not rebuilt while a scan is being processed.
 */
package com.calterix.locator.beacon.ref_point_pool_processor;

import com.calterix.locator.base.MacAddress;
import com.calterix.locator.beacon.Beacon_RefPoint;
import com.calterix.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.locator.beacon.Beacon_Scan;
import com.calterix.locator.interfaces.ISettingsChanged;

import java.util.ArrayList;

public class Beacon_RefPointPoolProcessor implements ISettingsChanged
{
    private ArrayList<Beacon_RefPointPoolFunction> functions = new ArrayList<Beacon_RefPointPoolFunction>();
    
    private Beacon_RefPointPoolSettings settings;
    private boolean isInitDone                  = false;
    
    private Beacon_RefPointPoolSettings buildSettingsByAppConfigAndDefault() 
    {
        Beacon_RefPointPoolSettings sr = new Beacon_RefPointPoolSettings();
        return sr;
    }
    
    protected void init( Beacon_RefPointPoolSettings settings )
    {
        this.settings = settings;
        
        // A fresh list, so a function switched off in the new settings is dropped rather than kept
        // from before.
        functions = new ArrayList<Beacon_RefPointPoolFunction>();

        if( this.settings.getRemoveEmptyAndWeakRefPoints_On() )
        {
            Beacon_RefPointPoolFunctionRemoveEmptyAndWeak f = new Beacon_RefPointPoolFunctionRemoveEmptyAndWeak();
            functions.add( f );
        }
        isInitDone = true;
    }
    
    public synchronized ArrayList<Beacon_RefPoint> createRefPoints( Beacon_ReferenceRouteMap routeMap, Beacon_Scan scan )
    {
        if( !isInitDone )
            init( buildSettingsByAppConfigAndDefault() );
        
        // get all used macAdr in measured scan
        MacAddress[] macAdr = scan.getUsedMacAdr();
        
        // get ref points of the routes needed for the scan
        ArrayList<Beacon_RefPoint> fRefPoints = new ArrayList<Beacon_RefPoint>();
        // With no route map the empty list still runs through the functions, and an empty list
        // comes back.
        if( routeMap != null )
            fRefPoints = routeMap.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan( scan );

        // apply pool filters
        for( Beacon_RefPointPoolFunction function : functions )
        {
            // Each function gets the previous one's output, so the order of adding in init is the
            // order of application.
            fRefPoints = function.apply( fRefPoints, macAdr );
        }
        return fRefPoints;
    }
    
    @Override
    public synchronized void notifySettingsChanged( String key, String value )
    {
        if( settings == null )
            settings = new Beacon_RefPointPoolSettings();
        if( settings.doApplyAndReturnChanged( key, value ) )
            init( settings );
    }

    public String[] dumpSettings()
    {
        return settings != null ? settings.dumpSettings() : new String[0];
    }
}
