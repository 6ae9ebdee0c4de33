/*
 * Builds the candidate reference points for a scan. It takes the points of the routes the map
 * needs, or an empty list without a map, and passes them through the enabled filters in turn, each
 * receiving the previous output. init rebuilds the filter chain from settings, either lazily on
 * the first createRefPoints or when notifySettingsChanged applies a change. Both of those entry
 * points are synchronized, so a rebuild never overlaps a pass.
 */
package android.calterix.com.library.locator.wifi.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.interfaces.ISettingsChanged;
import android.calterix.com.library.locator.wifi.Wifi_RefPoint;
import android.calterix.com.library.locator.wifi.Wifi_ReferenceRouteMap;
import android.calterix.com.library.locator.wifi.Wifi_Scan;

import java.util.ArrayList;

public class Wifi_RefPointPoolProcessor implements ISettingsChanged {

	private Wifi_RefPointPoolSettings settings; 
	private ArrayList<Wifi_RefPointPoolFunction> functions = new ArrayList<Wifi_RefPointPoolFunction>();
	
	/**
	 * Both filters are off here, so until a setting changes, route points pass through unfiltered.
	 */
	private Wifi_RefPointPoolSettings buildSettingsByAppConfigAndDefault()
	{
		Wifi_RefPointPoolSettings result = new Wifi_RefPointPoolSettings();
		
		result.setRemoveEmptyRefPoints_On(false);
		result.setRemoveEuclidDist_On(false);
		result.setRemoveEuclidDist_IndoorTolerance(500);
		
		return result;
	}
	
	private boolean isInitDone = false;
	
	/**
	 * Creates fresh filter instances, so the distance filter's timestamp and widened radius are
	 * lost on every re-init. The order is fixed: the empty-point filter runs before the distance
	 * filter.
	 */
	protected void init(Wifi_RefPointPoolSettings settings)
	{
		this.settings = settings;
		functions = new ArrayList<Wifi_RefPointPoolFunction>(); 
		
		if(settings.getRemoveEmptyRefPoints_On())
		{
			Wifi_FunctionRemoveEmptyRefPts function =
					new Wifi_FunctionRemoveEmptyRefPts(); 
			functions.add(function);
		}
		
		if(settings.getRemoveEuclidDist_On())
		{
			Wifi_FunctionRemoveEuclidDistance function =
					new Wifi_FunctionRemoveEuclidDistance(); 
			function.setIndoorTolerance( settings.getRemoveEuclidDist_IndoorTolerance() );
			function.setResetTimeout( settings.getRemoveEuclidDist_ResetTimeout() );
			functions.add(function);
		}

		isInitDone = true;
	}


	public synchronized ArrayList<Wifi_RefPoint> createRefPoints(Wifi_ReferenceRouteMap map, Wifi_Scan scan)
	{
		// If notifySettingsChanged ran first but changed nothing, init never ran, and this
		// replaces those settings with the hard-coded ones.
		if(isInitDone==false)
			init( buildSettingsByAppConfigAndDefault() );

		MacAddress[] macAdr = scan.getUsedMacAdr(); 
		ArrayList<Wifi_RefPoint> routeRefPts;
		if(map != null)
			routeRefPts = map.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan(scan);
		else
			routeRefPts = new ArrayList<Wifi_RefPoint>(); // do nothing, just create empty set
		ArrayList<Wifi_RefPoint> tmpNearPtList = routeRefPts;
		
		
		for(Wifi_RefPointPoolFunction function : functions)
			tmpNearPtList = function.apply(tmpNearPtList, macAdr);
		
		return tmpNearPtList;
	}

	/**
	 * A missing settings object is created from the constructor defaults rather than from
	 * buildSettingsByAppConfigAndDefault. The chain is rebuilt only when the applied value
	 * actually changed.
	 */
	public synchronized void notifySettingsChanged(String setting, String value) 
	{
		// with init
		if(settings == null)
			settings = new Wifi_RefPointPoolSettings();
		
		if(settings.doApplyAndReturnChanged(setting, value))
			init(settings);
	}
	
	/**
	 * Returns an empty array until some settings object exists.
	 */
	public String[] dumpSettings()  
	{
		if(settings != null)
			return settings.dumpSettings();
		else
			return new String[]{};
	}
}
