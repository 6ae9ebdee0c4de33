package com.calterix.geoitems;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calterix.webservices.TilesWebService;

import java.util.HashMap;

/**
 * The served revision of the tiles of one apiKey and kind, with the time it was last fetched.
 * Both are kept in preferences, so a restart reuses them. A failed fetch keeps the revision held.
 */
public class RevisionCache {

	private static final HashMap<String, RevisionCache> instances = new HashMap<String, RevisionCache>();

	private final String apiKey;
	private final String kind;
	private final String prefsKey;
	private int revision;
	private long ts;

	public static synchronized RevisionCache getInstance(Activity activity, String apiKey, String kind) {
		String key = apiKey + "#" + kind;
		RevisionCache cache = instances.get(key);
		if (cache == null) {
			cache = new RevisionCache(activity, apiKey, kind);
			instances.put(key, cache);
		}
		return cache;
	}

	private RevisionCache(Context context, String apiKey, String kind) {
		this.apiKey = apiKey;
		this.kind = kind;
		this.prefsKey = "" + HashTools.GetHash(apiKey + "#" + kind);
		SharedPreferences prefs = getPrefs(context);
		revision = prefs.getInt("REVISION" + prefsKey, 0);
		ts = prefs.getLong("TS" + prefsKey, 0);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.calterix.android.geoitems.revisions", Context.MODE_PRIVATE);
	}

	public synchronized int getRevision() {
		return revision;
	}

	/**
	 * True without a valid revision, or when the last fetch is older than maxAgeInMSec.
	 */
	public synchronized boolean mustUpdate(long maxAgeInMSec) {
		if (revision <= 0)
			return true;
		return System.currentTimeMillis() - ts > maxAgeInMSec;
	}

	public synchronized boolean hasValidRevision() {
		return revision > 0;
	}

	/**
	 * Asks the tiles service for the revision of this kind's tiles. A non-positive answer is a
	 * failure and leaves revision and time as they are.
	 */
	public synchronized void updateRevision(Activity activity) {
		int newRevision = new TilesWebService().getRevisionOfTiles(apiKey, kind.replace("|", "#").split("#"));
		if (newRevision <= 0)
			return;
		revision = newRevision;
		ts = System.currentTimeMillis();
		getPrefs(activity).edit().putInt("REVISION" + prefsKey, revision).putLong("TS" + prefsKey, ts).commit();
	}
}
