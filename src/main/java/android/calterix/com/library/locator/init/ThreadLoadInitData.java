/*
 * AsyncTask that runs the beacon region config request on a background thread using the stored API
 * key. The parsed result is discarded, and the task reports true whatever happens.
 */
package android.calterix.com.library.locator.init;

import android.content.Context;
import android.os.AsyncTask;

public class ThreadLoadInitData extends AsyncTask<Integer, Integer, Boolean>
{
	private String apiKey;
	private Context context;
	
	/**
	 * The initId argument is kept as the API key.
	 */
	public ThreadLoadInitData(String initId, Context context)
	{
	    this.apiKey = initId;
	    this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Integer... ps)
	{
		InitWebService initService = new InitWebService();
		initService.GetScanInterval(apiKey);
		
		return true;
	}
}
