/*
 * Keeps three debug switches as booleans in one private SharedPreferences file. The setters always
 * write and commit. The getters first call displayDebugMenu, so a stored true reads as false
 * whenever the version properties do not enable the debug menu.
 */
package ch.sbb.oevnavi.debug;

import android.content.Context;
import android.content.SharedPreferences;

import ch.sbb.oevnavi.data.AppData;

public class DebugInfo 
{
	/**
	 * Name of the preferences file that every setter and getter here opens; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	public static String SharedPreferencesID = "SBBMYSTATION";
	
	//---------------- Static Functions -------------------------

	public static boolean displayDebugMenu(Context context)
	{
		AppData   appData = AppData.getInstance(context);
		// With no app data or no version properties, the menu counts as off, and that also makes
		// every getter below return false.
		if (appData==null || appData.version==null)
			return false;
			
		String val = appData.version.getProperty("DISPLAYDEBUGMENU");
		// The comparison ignores case, so "true" and "True" also enable the menu.
		return val.equalsIgnoreCase("TRUE");
	}
	
	public static void setDisplayLCIDs(Context context,boolean flag)
	{
		SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesID, 0);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean("DisplayLCIDs",flag);
		// commit writes to disk before returning, so a getter called right afterwards sees the new
		// value.
		prefsEditor.commit();
	}

	public static void setAllStationsActive(Context context,boolean flag)
	{
		SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesID, 0);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean("ActivateAllStations",flag);
		prefsEditor.commit();
	}

	public static void setUseServerLocation(Context context,boolean flag)
	{
		SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesID, 0);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean("UseServerLocation",flag);
		prefsEditor.commit();
	}
	
	public static boolean getUseServerLocation(Context context)
	{
		// The debug-menu check runs before the stored value is read, so turning the menu off hides
		// all three flags without clearing them.
		if (!displayDebugMenu(context))
			return false;

		SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesID, 0);
		return preferences.getBoolean("UseServerLocation",false);
	}

	public static boolean getAllStationsActive(Context context)
	{
		if (!displayDebugMenu(context))
			return false;

		SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesID, 0);
		return preferences.getBoolean("ActivateAllStations",false);
	}
	
	public static boolean getDisplayLCIDs(Context context)
	{
		if (!displayDebugMenu(context))
			return false;

		SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesID, 0);
		return preferences.getBoolean("DisplayLCIDs",false);
	}
	
}
