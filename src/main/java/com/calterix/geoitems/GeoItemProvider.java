/*
 * Loads geographic items for one API key and kind string on a dedicated Looper thread, either from
 * tiles fetched by bounding box or from tile files listed in SharedPreferences. start stores the
 * requested rectangle in currentRect, creates the worker on first use and posts a message; the
 * worker's handler then runs loadGeoItems, which checks the revision cache, asks TilesWebService
 * for tile URLs per kind token and zoom level, reads each unseen tile through getCachedGeoItems
 * and merges everything from cachedItems. Results and failures reach the callback only through
 * runOnUiThread. queriedTiles, cachedItems and loadedFiles grow across calls, so a merged tile
 * area or URL is not requested again by the same instance. cancel or stop posts a message with a
 * null obj that quits the loop.
 */
package com.calterix.geoitems;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterix.webservices.TileInfo;
import com.calterix.webservices.TilesWebService;
import com.splunk.mint.Mint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class GeoItemProvider {
	
	/**
	 * Corner coordinates of the requested area; the no-argument start() fills all four with NaN,
	 * which loadGeoItems handles with a fixed box.
	 */
	class GeoItemProviderRect{
		public double latitude1;
		public double longitude1;
		public double latitude2;
		public double longitude2;
	}
	
	/**
	 * Items of one downloaded tile; instances live in cachedItems keyed by tile URL.
	 */
	class CachedGeoItems{
		public final GeoItem[] geoItems; 
		
		public CachedGeoItems(GeoItem[] geoItems){
			this.geoItems = geoItems;
		}
		
		
	}
	
	private final Activity activity;
	private final IGeoItemProviderCallback callback;
	/**
	 * Set by the worker thread once mLoopHandler exists and polled by start(); volatile so the
	 * polling thread sees the change.
	 */
	private volatile boolean isMessageLoopInit = false;
	private volatile Handler mLoopHandler;
	private Object tag;
	private Thread thread;
	private final String sharedPreferencesFileName;
	private final String kind;
	private String apiKey;
	/**
	 * Zoom levels that loadGeoItems queries; it only tries z from 1 to 24, so other values have no
	 * effect.
	 */
	private final HashSet<Integer> validLevelOfDetailsCollection;
	private String cryptoKey = null;
	private boolean useCompression = false;
	private long cacheTimoutInMSec = 10*60*1000; //default = 10min
	private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
	private int loadedRevision = 0; 
	/**
	 * Per-tile item arrays keyed by tile URL; as a TreeMap it yields tiles in URL string order
	 * when merged. Entries are only added, never removed.
	 */
	private TreeMap<String, CachedGeoItems> cachedItems = new TreeMap<String, GeoItemProvider.CachedGeoItems>();
	private GeoItemProviderRect currentRect;
	/**
	 * Keys kind#z#x1#y1#x2#y2 already answered by the web service; a key is added only after all
	 * its tiles merged, so an area that failed is queried again next time.
	 */
	HashSet<String> queriedTiles = new HashSet<String>();
	/**
	 * When true, loadGeoItems ends with OnCancel unless the revision went up.
	 */
	private boolean onlyLoadingUpdates = false;
	/**
	 * One growing list of tile files; loadGeoItems appends to it and saves the whole list whenever
	 * new tiles were merged.
	 */
	private final GeoItemFiles loadedFiles = new GeoItemFiles();

	public int getLoadedRevision() {
	    return loadedRevision;
    }

	public GeoItemProvider(Activity activity, String apiKey, String kind, int[] validLevelOfDetailsCollection
			, IGeoItemProviderCallback callback){		
		this.callback = callback;
		this.activity = activity;
		this.kind = kind;
		this.apiKey = apiKey;
		this.validLevelOfDetailsCollection = new HashSet<Integer>();
		// The preference file is per apiKey and kind string: the String.hashCode of e.g.
		// "key#POIS" is appended to a fixed prefix.
		sharedPreferencesFileName = "com.calterix.android.geoitems" + (apiKey + "#" + kind).hashCode();  
		for(int lodTok : validLevelOfDetailsCollection) this.validLevelOfDetailsCollection.add(lodTok);
		
		if(activity!=null) CheckPermissions.checkPermissions(activity);
	}
	
	public GeoItemProvider(Activity activity, String apiKey, GeoItemKind kind
			, IGeoItemProviderCallback callback){		
		this.callback = callback;
		this.activity = activity;
		this.apiKey = apiKey;
		validLevelOfDetailsCollection = new HashSet<Integer>();
		// Here kind is still the enum, so the hash uses its name (POIs or Buildings), not the
		// POIS/BUILDINGS string set below; this differs from the file a provider built with the
		// string "POIS" uses.
		sharedPreferencesFileName = "com.calterix.android.geoitems" + (apiKey + "#" + kind).hashCode();
		// Each enum value fixes one zoom level and the kind string sent to the service: POIs use
		// z=15, Buildings z=12.
		if(kind==GeoItemKind.POIs){  
			validLevelOfDetailsCollection.add(15);
			this.kind = "POIS";
		} else if(kind==GeoItemKind.Buildings){
			validLevelOfDetailsCollection.add(12);
			this.kind = "BUILDINGS";
		} else this.kind = "UNDEF";
		CheckPermissions.checkPermissions(activity);
	}
	
	public Object getTag() {
	    return tag;
    }

	public void setTag(Object tag) {
	    this.tag = tag;
    }

	public synchronized ArrayList<GeoItem> getGeoItems() {
    	return geoItems;
    }
	
	public synchronized void setGeoItems(ArrayList<GeoItem> geoItems) {
    	this.geoItems = geoItems;
    }
	
	
	public long getCacheTimoutInMSec() {
    	return cacheTimoutInMSec;
    }

	public void setCacheTimoutInMSec(long cacheTimoutInMSec) {
    	this.cacheTimoutInMSec = cacheTimoutInMSec;
    }

	protected String getCryptoKey() {
    	return cryptoKey;
    }

	protected void setCryptoKey(String cryptoKey) {
    	this.cryptoKey = cryptoKey;
    }

	
	public void setCacheTimeout(long cacheTimout){
		this.cacheTimoutInMSec = cacheTimout;
	}
	
	/**
	 * Posts a message with a null obj, which the worker's handler takes as the signal to quit its
	 * Looper, then clears the state so the next start() creates a new thread. The quit runs on the
	 * worker, after any messages queued ahead of it.
	 */
	public void cancel(){
		if(mLoopHandler!=null){
			Handler handler = mLoopHandler;
			Message msg = Message.obtain(handler);
			msg.obj = null;
			handler.sendMessage(msg);
		}
		
		isMessageLoopInit = false;
		thread = null;
	}

	public boolean isUseCompression() {
    	return useCompression;
    }

	public void setUseCompression(boolean useCompression) {
    	this.useCompression = useCompression;
    }

	public boolean isOnlyLoadingUpdates() {
    	return onlyLoadingUpdates;
    }

	public void setOnlyLoadingUpdates(boolean onlyLoadingUpdates) {
    	this.onlyLoadingUpdates = onlyLoadingUpdates;
    }

	/**
	 * Deletes files in the app cache directory whose names begin with the kind string.
	 */
	protected void cleanUpDir(){
		File dir1 = new File(activity.getCacheDir()+"");
		for(File nextFile : dir1.listFiles()){
			if(nextFile.getName().startsWith(kind)){
				nextFile.delete();
			}
		}
	}
	
	/**
	 * Saves the list as one ';'- and '#'-separated string under FILEINFOS; commit() writes before
	 * returning.
	 */
	private synchronized void storeFileNames(GeoItemFiles files){
		SharedPreferences prefs = activity.getSharedPreferences(sharedPreferencesFileName, 0);
		prefs.edit().putString("FILEINFOS", files.toString()).commit();
	}
	
	private synchronized GeoItemFiles getLastStoredFileNames(){
		SharedPreferences prefs = activity.getSharedPreferences(sharedPreferencesFileName, 0);
		String fileInfos = prefs.getString("FILEINFOS", "");
		// An empty value must be handled here because GeoItemFiles.parse("") would create one
		// empty record and fail reading its missing locationID field.
		if(fileInfos==null || fileInfos.length()==0) return new GeoItemFiles();
		GeoItemFiles result = new GeoItemFiles();
		result.parse(fileInfos);
		return result;
	}
	
	/**
	 * Rebuilds the last saved item set from the stored file list, stamping each item with its
	 * record's location ID and kind. Any exception makes the whole call return null rather than a
	 * partial set; a file that fails to deserialize is deleted and the call then also ends in that
	 * null return, since geoItems is null when the loop reads it.
	 */
	protected GeoItems getLastCachedGeoItems(){
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		GeoItemFiles fileNames = getLastStoredFileNames();
		String[] lodCollectionArray = kind.replace("|", "#").split("#");
		for(GeoItemFile nextFile : fileNames){
			try {
				File file = new File(nextFile.fileName);
				file.exists();
				GeoItems geoItems = new GeoItems();
				FileInputStream fis = new FileInputStream(file);
				Deserializer deserializer = new Deserializer(fis);
				if (!geoItems.deserialize(deserializer)) {
					file.delete();
					geoItems = null;
				}
				deserializer.close();
				fis.close();
				
				for(GeoItem item : geoItems.getItems()) {					
					item.setLocationID(nextFile.locationID);
					item.setKind(nextFile.kind);
					result.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		GeoItems resultGeoItems = new GeoItems();
		resultGeoItems.setItems(result);
		return resultGeoItems;
	}
	
	/**
	 * Returns the tile at hashUrl, downloading it first when the revision folder has no file named
	 * by HashTools.GetHash(hashUrl); an existing file is reused for that revision. With
	 * useCompression the stream is un-gzipped before writing, so the stored file holds the
	 * decompressed data. Returns null when deserialization fails, deleting the file so the next
	 * call downloads again, or on any I/O error.
	 */
	protected GeoItems getCachedGeoItems(String kind, String hashUrl, int revision){
		String revFolder = DirTools.getRevisionDir(activity, revision);
		String fileName = revFolder + "/" + HashTools.GetHash(hashUrl);
		try{
			File file = new File(fileName);
			if(!file.exists()){				
				InputStream is = new URL(hashUrl).openStream();
				try {
				is = new BufferedInputStream(is);
				if(useCompression) {
					is = new GZIPInputStream(is);
				}

			    OutputStream os = new FileOutputStream(file);
			    try {
			    // Copies in 100 KiB (102400-byte) chunks until read returns -1.
			    int bufferSize = 100*1024;
			    byte data[] = new byte[bufferSize];
			    for (int bytesRead; (bytesRead = is.read(data)) >= 0;) {
				    os.write(data, 0, bytesRead);
				}
			    os.flush();
			    } finally {
			    os.close();
			    }
				} finally {
					is.close();
				}
			}
			GeoItems geoItems = new GeoItems();
			// fileName lets loadGeoItems record in loadedFiles where this tile is stored.
			geoItems.fileName = fileName;
			FileInputStream fis = new FileInputStream(file);
			try {
			Deserializer deserializer = new Deserializer(fis);
			try {
			if(!geoItems.deserialize(deserializer)){
				file.delete();
				geoItems = null;
			}
			} finally {
			deserializer.close();
			}
			} finally {
			fis.close();
			}
			return geoItems;
		} catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Body of the worker thread: prepares a Looper, installs the handler that start() and cancel()
	 * post to, then blocks in Looper.loop() until a null-obj message quits it.
	 */
	protected void provideGeoItems(){
		Looper.prepare();
		android.os.Process.setThreadPriority(1);
		final GeoItemProvider target = this;
		mLoopHandler = new Handler() {
             public void handleMessage(Message msg) {
             	try{	
	            	if(msg.obj==null) {
	             		Looper.myLooper().quit();
		            	return;
	            	}
	            	// msg.obj is not passed on; loadGeoItems reads currentRect, so several queued
	            	// start() calls each load the latest rectangle. Exceptions are printed so the
	            	// loop keeps running.
	            	target.loadGeoItems();
            	} catch(Exception ex){
            		ex.printStackTrace();
            	}
                 
             }
		};
		// Set only once the handler exists, so start() never posts to a missing one.
		isMessageLoopInit = true;
		
		Looper.loop();
        
	}
	
	/**
	 * Runs on the caller's thread: publishes the items from the stored tile files as geoItems and
	 * returns them. Returns null on any failure, including a null from getLastCachedGeoItems,
	 * after reporting the message to Mint.
	 */
	public ArrayList<GeoItem> loadFromLocalData(){
		
		try {
			RevisionCache revisionCache = RevisionCache.getInstance(activity, apiKey, kind);			
			loadedRevision = revisionCache.getRevision();
			String[] lodCollectionArray = kind.replace("|", "#").split("#");
			
			GeoItems localItems = getLastCachedGeoItems();
			
			CachedGeoItems cachedGeoItems = new CachedGeoItems(localItems.getItems());
			loadedRevision = revisionCache.getRevision();
			ArrayList<GeoItem> result = new ArrayList<GeoItem>();
			for(GeoItem geoItem : cachedGeoItems.geoItems){
				result.add(geoItem);
			}
			this.setGeoItems(result);
			return this.getGeoItems();
		} catch (Exception ex) {
			Mint.addExtraData("error_local_load", ex.getLocalizedMessage());
			Mint.flush();
		}
		return null;
	}
	
	/**
	 * True when a tile file list was saved earlier, which loadFromLocalData can read.
	 */
	public boolean hasLocalFile(){
		GeoItemFiles fileNames = getLastStoredFileNames();
		return fileNames.size()!=0;
	}
	
	/**
	 * Refreshes the revision from the service and reports whether it increased, e.g. 7 before and
	 * 8 after returns true; each call performs the update, not just a read.
	 */
	public boolean isNewRevisionAvailable(){
    	RevisionCache revisionCache = RevisionCache.getInstance(activity, apiKey, kind);
    	int revision = revisionCache.getRevision();
    	
    	revisionCache.updateRevision(activity);
    	return revisionCache.getRevision() > revision;
    }
	
	public void startLocalLoad(){
		loadFromLocalData();
	}
	
	protected void loadGeoItems(){
		// isNewRevisionAvailable is the left operand, so it runs and refreshes the revision on
		// every call, even when onlyLoadingUpdates is false.
		if(!isNewRevisionAvailable()&& onlyLoadingUpdates){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					callback.OnCancel(GeoItemProvider.this);
				}
			});
			return;
		}
		
		try {
			RevisionCache revisionCache = RevisionCache.getInstance(activity, apiKey, kind);
			
			// A further refresh happens only when mustUpdate reports that cacheTimoutInMSec has
			// passed.
			if(revisionCache.mustUpdate(cacheTimoutInMSec)){
				revisionCache.updateRevision(activity);
			}
			if(!revisionCache.hasValidRevision()){
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callback.OnError(GeoItemProvider.this);
					}
				});
				return;
			}
			// kind may hold several tokens separated by '|' or '#', e.g. "POIS|BUILDINGS" gives
			// two passes; each token is the lod sent to the service and stamped on items.
			String[] lodCollectionArray = kind.replace("|", "#").split("#");
			boolean hasNewResults = false;
			GeoItemFiles files = loadedFiles;
			for(String lod : lodCollectionArray){
				for(int z=1;z<=24;z++){
					if(!validLevelOfDetailsCollection.contains(z)) continue;
					// Tiles per axis at zoom z: at z=15 it is 32768, so a relative x of 0.5 maps
					// to tile 16384 after truncation below.
					int coordamount = (int)Math.pow(2,z);
					double x1;
					double y1;
					double x2;
					double y2;
					// A NaN corner, as from the no-argument start(), replaces the rectangle with a
					// fixed box of 0 to 10000000 on both axes.
					if(Double.isNaN(currentRect.latitude1) || Double.isNaN(currentRect.latitude2) || Double.isNaN(currentRect.longitude1) || Double.isNaN(currentRect.longitude2)){
						x1 = 0;
						y1 = 0;
						x2 = 10000000;
						y2 = 10000000;
					} else {
						RelPoint tl = MapTileSystem.latLongToRelPoint(currentRect.latitude1, currentRect.longitude1); 
						RelPoint br = MapTileSystem.latLongToRelPoint(currentRect.latitude2, currentRect.longitude2);
						
						x1 = (int)(tl.x * coordamount);
						y1 = (int)(tl.y * coordamount);
						x2 = (int)(br.x * coordamount);
						y2 = (int)(br.y * coordamount);					
					}
					String tileAreaID = lod + "#" + z + "#" + (int)x1 + "#" + (int)y1 + "#" + (int)x2 + "#" + (int)y2;
					if(queriedTiles.contains(tileAreaID)) continue;
					TileInfo[] infos = new TilesWebService().getTilesByBoundingBox(activity, apiKey, lod, z, (int)x1, (int)y1, (int)x2, (int)y2, revisionCache.getRevision());
					for(TileInfo info : infos){
						// Tiles already merged by URL are skipped, so overlapping boxes read each
						// tile once.
						if(cachedItems.containsKey(info.getUrl())) continue;
						hasNewResults = true;
						GeoItems geoItems = getCachedGeoItems(lod, info.getUrl(), revisionCache.getRevision());
						// One failed tile aborts the whole pass into the catch, which reports
						// OnError; tiles merged before it stay in cachedItems and loadedFiles.
						if(geoItems==null) throw new Exception("file corrupted");
						for(GeoItem item : geoItems.getItems()) {
							item.setLocationID(info.getLocationID());
							item.setKind(lod);
						}

						cachedItems.put(info.getUrl(), new CachedGeoItems(geoItems.getItems()));
						
						GeoItemFile file = new GeoItemFile();
						file.locationID = info.getLocationID();
						file.fileName = geoItems.fileName;
						file.kind = lod;
						// files is loadedFiles itself, so this record persists across calls.
						files.add(file);
					}
					queriedTiles.add(tileAreaID);
				}
			}			
			// With no new tile there is no callback at all: the listener sees neither OnLoaded nor
			// OnError.
			if(!hasNewResults) return;
			// Saving the full list lets a later loadFromLocalData rebuild every tile merged so
			// far.
			storeFileNames(files);
			loadedRevision = revisionCache.getRevision();
			ArrayList<GeoItem> result = new ArrayList<GeoItem>();
			// The published list is rebuilt from every cached tile, not only the new ones.
			for(CachedGeoItems geoItems : cachedItems.values()){
				for(GeoItem geoItem : geoItems.geoItems){
					result.add(geoItem);
				}
			}
			this.setGeoItems(result);
			// OnLoaded calls getGeoItems() on the UI thread, so it receives whatever list is
			// current when the runnable runs.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					callback.OnLoaded(GeoItemProvider.this, GeoItemProvider.this.getGeoItems());
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					callback.OnError(GeoItemProvider.this);
				}
			});
		}
	}

	
	/**
	 * Like cancel, this quits the worker's Looper. The next start creates another worker thread.
	 */
	public void stop(){
		cancel();
		isMessageLoopInit = false;
		thread = null;
	}
	public void start(){
		this.start(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
	}
	
	/**
	 * The rectangle is stored before posting so the worker, which reads currentRect, sees it when
	 * the message arrives.
	 */
	public void start(double latitude1, double longitude1, double latitude2, double longitude2){
		GeoItemProviderRect newRec = new GeoItemProviderRect();
		newRec.latitude1 = latitude1;
		newRec.longitude1 = longitude1;
		newRec.latitude2 = latitude2;
		newRec.longitude2 = longitude2;
		this.currentRect = newRec;
		if(thread==null){
			thread = new Thread(new Runnable() {
				public void run() {
					provideGeoItems();
				}
			});
			thread.setName("GeoItemProvider: " + kind);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			// Blocks the calling thread in 100 ms steps until provideGeoItems has created
			// mLoopHandler.
			while(!isMessageLoopInit){
				try{
					Thread.sleep(100);
				} catch(InterruptedException ex){
					ex.printStackTrace();
				}
			}
		}
		
		try{
			// Messages from repeated calls queue up and each triggers a full loadGeoItems.
			Handler handler = mLoopHandler;
			Message msg = Message.obtain(handler);
			msg.obj = newRec;
			handler.sendMessage(msg);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void setCacheTimout(long cacheTimout){
		
	}
	
}
