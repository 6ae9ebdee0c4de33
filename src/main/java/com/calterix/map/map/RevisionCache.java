/*
 * Tracks the tile revision number, which is persisted in SharedPreferences and refreshed from
 * TilesWebService at most hourly. The constructor restores the stored revision. mustUpdate is true
 * when no positive revision exists or the last successful fetch is over an hour old.
 * updateRevision fetches, stamps the time and persists only a changed positive value.
 */
package com.calterix.map.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterix.webservices.TilesWebService;

public class RevisionCache {
	
	private static RevisionCache instance = null;
	
	/**
	 * Starts at zero, so the first mustUpdate call is true even when a stored revision was
	 * restored.
	 */
	private long ts = 0;
	private int revision = 0;
	/**
	 * One hour: 60*60*1000 = 3,600,000 ms.
	 */
	private final long ValidTSDiff = 60*60*1000;
	
	public RevisionCache(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		revision = sharedPref.getInt("REVISION", 0);
	}
	
	public synchronized int getRevision() {
		return revision;
	}
	
	public synchronized boolean mustUpdate() {
		if (revision<=0)
			return true;
		return System.currentTimeMillis()-ts > ValidTSDiff;
	}
	
	public synchronized boolean hasValidRevision() {
		return revision>0;
	}
	
	private synchronized void storeToFile(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		sharedPref.edit().putInt("REVISION", revision).commit();
	}
	
	public synchronized void updateRevision(final Context context, final String apiKey) {
		final int tmpRevision = (new TilesWebService()).getRevision(apiKey);
		// A non-positive answer counts as a failure: ts stays old, so the next mustUpdate call
		// triggers a retry.
		if (tmpRevision<=0)
			return;
		ts = System.currentTimeMillis();
		// An unchanged revision only refreshes the timestamp and skips the preference write.
		if (tmpRevision==revision)
			return;
		revision = tmpRevision;
		storeToFile(context);
	}
		
}
