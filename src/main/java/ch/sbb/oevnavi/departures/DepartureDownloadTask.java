/*
 * Downloads departures over HTTP in the background and turns the JSON array response into GeoItems
 * carrying TIME, DESTINATION, TRACK, NAME, ICON and, for known train categories, an ACC_PROD
 * accessibility label. The list is handed to the delegate on the UI thread in onPostExecute. Any
 * failure while connecting or parsing is printed, and the items parsed up to that point are
 * returned, so the delegate gets a list that may be empty or partial.
 */
package ch.sbb.oevnavi.departures;

import android.content.Context;
import android.os.AsyncTask;

import ch.sbb.oevnavi.data.AppStrings;

import com.calterix.geoitems.GeoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartureDownloadTask extends AsyncTask<String,Void,ArrayList<GeoItem>>
{
    /**
     * Receives the result in onPostExecute; when it is null, the result is dropped.
     */
    private final IDepartureDownloadTask delegate;    
    /**
     * Used only to look up the localized product labels.
     */
    private final Context context;    
    
    public DepartureDownloadTask(Context context,IDepartureDownloadTask delegate)
	{
    	this.delegate = delegate; 
    	this.context = context;
    }

	@Override
	protected ArrayList<GeoItem> doInBackground(String... params) 
	{
		ArrayList<GeoItem> list = new ArrayList<GeoItem>();

		URL url;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try 
		{
			// get URL content
			url = new URL(params[0]);
			// Only the first parameter is used, as the request URL.
			conn = (HttpURLConnection)url.openConnection();
			BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
			reader = new BufferedReader(new InputStreamReader(inStream));
			
			StringBuilder sBuilder = new StringBuilder();

			// The lines are joined without their line breaks, and the whole body is then parsed as
			// one JSON array.
			String line = reader.readLine();

			while (line != null) 
			{
				sBuilder.append(line);
				line = reader.readLine();
			}
			
			// Each element needs a Product object with a line, plus string fields time, direction,
			// name, icon and trainCategory. A missing or mistyped field throws, which ends the
			// loop and keeps only the items already added.
			JSONArray jsonArray = new JSONArray(sBuilder.toString());
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonobj = (JSONObject)jsonArray.get(i);
				JSONObject product = (JSONObject)jsonobj.get("Product");
				
				String time = (String)jsonobj.get("time");
				String direction = (String)jsonobj.get("direction");
				// track may hold a non-string value such as JSON null; in that case TRACK is
				// stored as "".
				Object temp = jsonobj.get("track");
				String track = "";
				if ( temp instanceof String )
				{
					track = (String)temp;
				}
				
				String name = (String)jsonobj.get("name");
				String icon = (String)jsonobj.get("icon");
				
				String line2 = (String)product.get("line");
				String trainCategory = (String)jsonobj.get("trainCategory");
				GeoItem geo = new GeoItem();
				geo.addProperty("TIME", time);
				geo.addProperty("DESTINATION", direction);
				geo.addProperty("TRACK", track);
				geo.addProperty("NAME", name);
				geo.addProperty("ICON", icon);

				// Each known category maps to the ACCESSIBILITY_PRODUCT_ label of that category,
				// followed by a space and the line. For example, "IC" with line "5" gives the IC
				// label plus " 5". Any other category gets no ACC_PROD.
				switch (trainCategory) {
				case "RE":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_RE")+" "+line2);
					break;
				case "IR":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_IR")+" "+line2);
					break;
				case "GEX":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_GEX")+" "+line2);
					break;
				case "ICE":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_ICE")+" "+line2);
					break;
				case "CNL":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_CNL")+" "+line2);
					break;
				case "ICN":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_ICN")+" "+line2);
					break;
				case "IC":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_IC")+" "+line2);
					break;
				case "RJ":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_RJ")+" "+line2);
					break; 
				case "NJ":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_NJ")+" "+line2);
					break;
				case "RX":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_RX")+" "+line2);					
					break;
				case "SN":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_SN")+" "+line2);	
					break;
				case "VAE":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_VAE")+" "+line2);	
					break;
				case "BEX":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_BEX")+" "+line2);	
					break;
				case "EN":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_EN")+" "+line2);	
					break;
				case "EC":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_EC")+" "+line2);	
					break;
				case "TGV":
					geo.addProperty("ACC_PROD", AppStrings.getLCIDString(context,"ACCESSIBILITY_PRODUCT_TGV")+" "+line2);	
					break;
				default:
					break;
				}
				
	    		list.add(geo);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// The reader and connection are released here whether or not parsing succeeded; a
			// failure while closing is only printed.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return list;
	}
	
	@Override
    protected void onPostExecute(ArrayList<GeoItem> params) {
		// The delegate is checked for null before delivering the list.
		if(delegate != null) {
    		delegate.onDepartures(params);
    	}
    }
}
