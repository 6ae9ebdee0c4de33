/*
 * Loads the beacon quality table of one location on a background LoaderThread and hands it out
 * only once loading is done. loadMap starts a load, or parks the location in pendingLocation while
 * a load for another location is running. startLoad always ends by calling startPendingLoad, which
 * starts the parked load. Because startLoad is synchronized, the loader thread holds the lock
 * while it reads the file, so loadMap and getApQuality1Table wait until the read finishes.
 */
package android.calterix.com.library.locator.beacon;

import com.calterix.geoitems.Deserializer;
import android.calterix.com.library.locator.base.FileDirs;
import android.calterix.com.library.locator.base.RefMapLoader;

import java.io.File;

public class Beacon_Quality1TableLoader extends RefMapLoader {

	private Beacon_Quality1Table beaconQuality1Table;
	/**
	 * 0 means nothing is parked; only positive IDs are started from here, and a newer request
	 * overwrites an older one.
	 */
	private int pendingLocation;

	/**
	 * Erzeugt den Loader
	 */
	public Beacon_Quality1TableLoader(String mapDirName) {
		super(mapDirName);
		pendingLocation=0;
		beaconQuality1Table=null;
	}

	private synchronized boolean startLoad(int locationId){
		Deserializer reader = null;
		try{
			File locationDir = FileDirs.getInstance().getLocationDir(locationId);
			File mapDir = new File(locationDir,mapDirName);
			reader = new Deserializer(new File(mapDir,"BeaconQuality1Table.dat"));
			if(reader.isInitOk()){
				beaconQuality1Table=new Beacon_Quality1Table();
				if(!beaconQuality1Table.deserialize(reader)){
					beaconQuality1Table=null;
					loadState=LOAD_STATE_NEED_LOAD;
					reader.close();
					startPendingLoad();
					return false;
				}
			}
			else{
				beaconQuality1Table=null;
				loadState=LOAD_STATE_NEED_LOAD;
				reader.close();
				startPendingLoad();
				return false;
			}
			reader.close();
		}catch(Exception e){
			if(reader!=null){ try{ reader.close(); }catch(Exception e2){} }
			e.getMessage(); beaconQuality1Table=null; loadState=LOAD_STATE_NEED_LOAD; startPendingLoad(); return false;}
		// If a load is parked, startPendingLoad moves the state straight back to WORKING after
		// this success, so getApQuality1Table returns null until the parked location has loaded
		// too.
		loadState=LOAD_STATE_DONE;
		startPendingLoad();
		return true;
	}

	/**
	 * Startet das Laden einer vorgemerkten Location.
	 */
	private void startPendingLoad(){
		if(pendingLocation>0){
			LoaderThread t=new LoaderThread(pendingLocation);
			t.start();
			this.locationId=pendingLocation;
			pendingLocation=0;
			loadState=LOAD_STATE_WORKING;
		}
	}
	
	/**
	 * Startet das Laden der Quality1-Tabelle einer Location
	 * @param locationId: ID der Location, deren Tabelle geladen werden soll
	 */
	public synchronized void loadMap(int locationId){
		// locationId is set when a load starts, not when it ends, so a repeated request for the
		// location being loaded does nothing while WORKING and reloads only after a failure.
		if(this.locationId==locationId){
			if(loadState==LOAD_STATE_NEED_LOAD){
				LoaderThread lt=new LoaderThread(locationId);
				lt.start();
				loadState=LOAD_STATE_WORKING;
			}
		}
		else{
			switch(loadState){
			case LOAD_STATE_NEED_LOAD:
				{
					LoaderThread lt=new LoaderThread(locationId);
					lt.start();
					this.locationId=locationId;
					loadState=LOAD_STATE_WORKING;
				}
				break;
			case LOAD_STATE_WORKING:
				{
					pendingLocation=locationId;
				}
				break;
			case LOAD_STATE_DONE:
				{
					LoaderThread lt=new LoaderThread(locationId);
					lt.start();
					this.locationId=locationId;
					loadState=LOAD_STATE_WORKING;
				}
				break;
			}
		}
		
		

	}
	
	public synchronized Beacon_Quality1Table getApQuality1Table(){
		switch(loadState){
		case LOAD_STATE_NEED_LOAD:
			{
				return null;
			}
		case LOAD_STATE_WORKING:
			{
				return null;
			}
		case LOAD_STATE_DONE:
			{
				return beaconQuality1Table;
			}
		default:
			return null;
		}

	}
	
	private class LoaderThread extends Thread{
		int locationId;
		
		public LoaderThread(int locationId){
			super("BeaconQuality1TableLoaderThread");
			this.locationId=-1;
			this.locationId=locationId;
		}
		
		public void run(){
			startLoad(locationId);
		}
	}
	
}
