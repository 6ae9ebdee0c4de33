/*
 * Shared vocabulary for a location service: string keys for parameters, integer command codes, and
 * the preference key under which an API key is stored. Interface fields are implicitly public,
 * static and final, so all of these are constants even without the final keyword. Senders and
 * receivers must agree on these values, so changing any value breaks matching on the other side.
 */
package android.calterix.com.library.locator.interfaces;

public interface ILocationService
{	
	//Parameter Tag
	public static String PAR_TIME_STAMP = "PAR_TIME_STAMP";
	public static String PAR_LOCATION_ID = "PAR_LOCATION_ID";
	public static String PAR_LATITUDE = "PAR_LATITUDE";
	public static String PAR_LONGITUDE = "PAR_LONGITUDE";
	public static String PAR_ACCURACY = "PAR_ACCURACY";
	public static String PAR_LEVEL = "PAR_LEVEL";
	public static String PAR_ORIENTATION = "PAR_ORIENTATION";
	public static String PAR_WIFI_TRIGGER_DURATION = "PAR_WIFI_TRIGGER_DURATION";
	public static String PAR_WIFI_SCAN_LIST = "PAR_WIFI_SCAN_LIST";
	public static String PAR_SOURCE_KIND = "PAR_SOURCE_KIND";
	public static String PAR_LEVEL_QUALITY = "PAR_LEVEL_QUALITY";
	public static String PAR_VIRTUAL_WALK = "PAR_VIRTUAL_WALK";
	public static String PAR_TIME_ACCELERATION = "PAR_TIME_ACCELERATION";
	
	public static String PAR_RAW_DATA = "PAR_RAW_DATA";
	
	/**
	 * The key string differs from the field name, so matching must use the value and not the name.
	 */
	public static String PAR_WIFI_SCAN_ALIVE = "PAR_WIFI_LAST_WIFI_SCAN_ALIVE";
	public static String PAR_WIFI_LAST_SCAN_TIMESTAMP = "PAR_WIFI_LAST_WIFI_SCAN_TIMESTAMP";

	public static String PAR_REQUEST_TIME_STAMP = "PAR_REQUEST_TIME_STAMP";
	public static String PAR_SLOPE = "PAR_SLOPE";
	
	/**
	 * The field ends in NR, but its value ends in _N.
	 */
	public static String PAR_WIFI_AREA_LIST_NR = "PAR_WIFI_AREA_LIST_N";
	public static String PAR_WIFI_AREA_LIST = "PAR_WIFI_AREA_LIST";
	
	public static String PAR_SET_USER_CALIB_DATA = "PAR_SET_USER_CALIB_DATA";

	public static String PAR_QUALITY = "PAR_QUALITY";
	
	public static String PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER = "PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER";
	
	public static String PAR_BEACON_SCAN_LIST = "PAR_BEACON_SCAN_LIST";

	
	//Command Tag
	public static int CMD_GET_LOCATION = 1;
	public static int CMD_GET_AREA = 2;
	public static int CMD_TRIGGER_WIFI = 3;
	public static int CMD_SET_LOCATION_ID = 4;
	public static int CMD_GET_LOCATION_ID = 5;
	
	public static int CMD_START_VIRTUAL_WALK = 6;
	public static int CMD_STOP_VIRTUAL_WALK = 7;
	public static int CMD_SUSPEND_VIRTUAL_WALK = 8;
	public static int CMD_RESUME_VIRTUAL_WALK = 9;
	
	public static int CMD_START_WALK_SIMULATION = 10;
	public static int CMD_STOP_WALK_SIMULATION = 11;
	
	public static int CMD_GET_WIFI_SCAN_STATE = 12;
	public static int CMD_REFRESH_WIFI_SCAN_STATE = 13;
	
	public static int CMD_GET_RAW_DATA = 15;
	
	/**
	 * Codes from 100 upward form separate groups, so adding a command in the low range cannot
	 * collide with them.
	 */
	public static int CMD_START_GET_SCANS = 100;
	public static int CMD_START_GET_SCANS_AFTER = 101;
	public static int CMD_START_GET_SCANS_BOTH = 102;
	
	public static int CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER = 103;
	
	public static int CMD_START_GET_BEACON_SCANS = 104; 
	
	public static int CMD_WORK_ON = 200;
	public static int CMD_WORK_OFF = 201;
	
	/**
	 * The name for the preference entry that stores the API key.
	 */
	public static String SHARED_PREFERNCE_API_KEY = "API_KEY";
}
