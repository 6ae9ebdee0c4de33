package ch.sbb.oevnavi.deepLinking;

import android.content.Intent;

import ch.sbb.oevnavi.MainActivity;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutingDeepLink
{
	private final String PL_FROM = "plFrom";
	private final String PL_TO = "plTo";
	private final String STATION_FROM = "stationFrom";
	private final String STATION_TO = "stationTo";
	
	private  GeoItem start,end;
	private  AppLocation location;
	
	public void handleIntentDeeplink(Intent intent)
	{
		// An intent without a data URI is ignored.
		if (intent.getData() != null)
		{
			String rawURL = intent.getData().toString();
			handleIntentDeeplink(intent.getData().getHost(),rawURL);
		}
	}
	
	private void handleIntentDeeplink(String host,String rawURL)
	{
		// Only the "route" host is handled; any other host leaves the fields untouched.
		if (host.equalsIgnoreCase("route"))
		{
			handleStringDeeplink(rawURL);
		}	
	}
	
	public void handleStringDeeplink(String link)
	{
		// Removes scheme and host and the query's "?". The rest is split on "&" into key=value pairs.
		link = link.replace("oevnavi://route", "").replaceFirst("^/?\\?", "");
		String[] params = link.split("&");
		HashMap<String,String> paramMap = fetchParams(params);
		// Absent keys become "", so the lookups below never receive null.
		String PL_START = getNonNullValue(paramMap,PL_FROM);
		String PL_END = getNonNullValue(paramMap,PL_TO);
		String STATION_START = getNonNullValue(paramMap,STATION_FROM);
		String STATION_END = getNonNullValue(paramMap,STATION_TO);
		// Only stationFrom selects the location; stationTo is used only to find the end point
		// inside it.
		AppLocation station = locationForExternalStationID(STATION_START);
		if (station == null)
		{
			return;
		}

		location = station;
		start = calcPosition(station,PL_START,STATION_START);
		end = calcPosition(station,PL_END, STATION_END);
		// A non-null location therefore means that start and end were both resolved by this call.
		if( start == null || end == null )
		{
			location = null;
		}
		
	}
	
	private String getNonNullValue(HashMap<String,String>paramMap,String key)
	{
		String value = paramMap.get(key);
		if (value == null)
		{
			value = "";
		}
		return value;
	}
	
	private  HashMap<String,String> fetchParams(String[] params)
	{
		HashMap<String,String> list = new HashMap<String,String>();
		for(String param:params )
		{
	         String [] p =  param.split("=");
	         // Pieces without exactly one "=" are dropped; for example "a=b=c" splits into three
	         // parts. A repeated key keeps its last value.
	         if(p.length==2)
	         {
	        	 list.put(p[0], p[1]);
	         }
		}
		return list;		
	}

	private  GeoItem calcPosition(AppLocation appLocation,String PL_nr,String STATION_nr)
	{
		// One PL match is returned directly. With several matches, the first whose DDOK equals the
		// station id (ignoring case) wins. With none, the POI whose DDOK is the station id is
		// used. Any other outcome returns null.
		List<GeoItem> plList = appLocation.getPoisForKey("PL",PL_nr);
		if (plList.size()==1)
		{
			return plList.get(0);
		}else if ( plList.size()>1 ){
			for (GeoItem item:plList)
			{
				if (item.getProperty("DDOK").equalsIgnoreCase(STATION_nr))
				{
					return item;
				}
			}
		}else if (plList.size()==0)
		{
			GeoItem item = appLocation.getPoiForKey("DDOK",STATION_nr);
			if (item!=null)
			{
				return item;
			}
		}
		return null;
	}
	
	private  AppLocation locationForExternalStationID(String stationID) 
	{
		ArrayList<AppLocation> stationsList = new ArrayList<AppLocation>();
		AppData appData = AppData.getInstance(MainActivity.getInstance());
		stationsList = appData.locations;

		String allStations = stationID;
		// An empty id returns null without scanning. Otherwise the first location in list order
		// whose STATIONIDS text contains the id as a substring is returned.
		if (allStations != null && !allStations.equalsIgnoreCase(""))
		{
			for(AppLocation station:stationsList)
			{
				String externalStationIDs = station.info.getProperty("STATIONIDS");
				if (externalStationIDs.contains(stationID))
				{
					return station;
				}
			}
		}
		return null;
	}

	public  GeoItem getStart()
	{
		return start;
	}
	
	public  GeoItem getEnd()
	{
		return end;
	}
	
	public  AppLocation getLocation()
	{
		return location;
	}
}
