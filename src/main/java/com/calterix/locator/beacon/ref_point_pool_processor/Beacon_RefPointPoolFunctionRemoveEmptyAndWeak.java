/*
 * Pool step that drops ref points whose reference scan has no beacons, or only beacons with signal
 * strength of zero or below, and returns the kept points in their original order in a new list.
 */
package com.calterix.locator.beacon.ref_point_pool_processor;

import com.calterix.locator.base.MacAddress;
import com.calterix.locator.beacon.BeaconInfo;
import com.calterix.locator.beacon.Beacon_RefPoint;
import com.calterix.locator.beacon.Beacon_Scan;

import java.util.ArrayList;

/**
 * Keeps only ref points whose ref scan has at least one beacon with positive signal strength
 */
class Beacon_RefPointPoolFunctionRemoveEmptyAndWeak extends Beacon_RefPointPoolFunction
{

    public Beacon_RefPointPoolFunctionRemoveEmptyAndWeak()
    {
        super( "RemoveEmptyAndWeak" );
    }
    
    @Override
    public void restart() { /* not used */ }

    @Override
    public ArrayList<Beacon_RefPoint> apply( ArrayList<Beacon_RefPoint> refPoints, MacAddress[] usedMacAdr )
    {
        ArrayList<Beacon_RefPoint> collected = new ArrayList<Beacon_RefPoint>();
        for( Beacon_RefPoint rp : refPoints )
        {
            Beacon_Scan refScan = rp.getRefScan();
            // Empty scans are skipped before their beacon infos are read.
            if( refScan.getNumBeacons() < 1 )
            {
                continue;
            }
            BeaconInfo[] refBis = refScan.getBeaconInfos();
            // Zero is not positive, so strengths {0, -3} drop the point while {0, 4} keep it; the
            // break adds each point at most once.
            for( BeaconInfo bi : refBis ) // At least one valid
                if( bi.getSignalStrength() > 0 )
                {
                    collected.add( rp );
                    break;
                }
        }
        return collected;
    }

}
