/*
 * Base for one step over a ref point pool: a fixed name given at construction, a restart hook, and
 * apply, which maps a ref point list plus MAC addresses to a new list.
 */
package com.calterix.locator.beacon.ref_point_pool_processor;

import com.calterix.locator.base.MacAddress;
import com.calterix.locator.beacon.Beacon_RefPoint;

import java.util.ArrayList;

abstract class Beacon_RefPointPoolFunction
{
    private final String functionName;
    public String getFunctionName() { return functionName; }
    
    public Beacon_RefPointPoolFunction( String functionName )
    {
        this.functionName = functionName;
    }
    
    public abstract void restart();
    public abstract ArrayList<Beacon_RefPoint> apply( ArrayList<Beacon_RefPoint> refPoints, MacAddress[] scannedMacAdr );
}
