/*
 * Loads the beacon reference route map of one location from BeaconMap.dat on a background
 * LoaderThread and then builds its MAC-to-route helper, which Beacon_PositionCalcThread uses to
 * load the routes a scan needs. Requests follow NEED_LOAD, WORKING and DONE states with one load
 * at a time and a single parked location that startPendingLoad starts. getMap returns the map only
 * in state DONE.
 */
package android.calterix.com.library.locator.beacon;

import com.calterix.geoitems.Deserializer;
import android.calterix.com.library.locator.base.FileDirs;
import android.calterix.com.library.locator.base.RefMapLoader;

import java.io.File;

public class Beacon_RefRouteMapLoader extends RefMapLoader {

	private Beacon_ReferenceRouteMap map;
	private int pendingLocation;
	private final boolean USE_BEACON_POSITION = true;

	public Beacon_RefRouteMapLoader(String mapDirName) {
		super(mapDirName);
		this.map=null;
		this.pendingLocation=0;
	}
	
	private synchronized boolean startLoad(int locationId){
		Deserializer reader = null;
		try{
			File locationDir = FileDirs.getInstance().getLocationDir(locationId);
			File mapDir = new File(locationDir, this.mapDirName);
			mapDir.exists();
			reader = new Deserializer(new File(mapDir,"BeaconMap.dat"));
			if(reader.isInitOk()){
				this.map=new Beacon_ReferenceRouteMap(mapDirName, locationId);
				if(!this.map.deserialize(reader)){
					map = null;
					loadState=LOAD_STATE_NEED_LOAD;
					reader.close();
					startPendingLoad();
					return false;
				}
			}
			else{
				map = null;
				loadState=LOAD_STATE_NEED_LOAD;
				reader.close();
				startPendingLoad();
				return false;
			}
			reader.close();
			// Clearing reader keeps the catch block from closing it a second time if
			// createMacAdrRouteHelper throws.
			reader = null;
			
			// Built before the state becomes DONE, so a map handed out by getMap already has its
			// helper.
			map.createMacAdrRouteHelper();
			
		}catch(Exception e){
			if(reader!=null){ try{ reader.close(); }catch(Exception e2){} }
			map=null; loadState=LOAD_STATE_NEED_LOAD; startPendingLoad(); return false;}
		// locationId changes only after a successful load, so during a load, and after a failure,
		// it still names the previous location; startPendingLoad leaves it unchanged too.
		this.locationId=locationId;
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
			pendingLocation=0;
			loadState=LOAD_STATE_WORKING;
		}
	}
	
	/**
	 * Startet das Laden der Beacon-Map einer Location
	 * @param pendingLocation: ID der Location, deren Map geladen werden soll
	 */
	public synchronized void loadMap(int pendingLocation){
		// Compares against the last loaded location: the same ID reloads only after a failure, and
		// any other ID starts at once unless a load is running, in which case it is parked.
		if(locationId==pendingLocation){
			if(loadState==LOAD_STATE_NEED_LOAD){
				
				LoaderThread lt=new LoaderThread(pendingLocation);
				lt.start();
				loadState=LOAD_STATE_WORKING;
			}
		}
		else{
			switch(loadState){
			case LOAD_STATE_NEED_LOAD:
				{
					LoaderThread lt=new LoaderThread(pendingLocation);
					lt.start();
					loadState=LOAD_STATE_WORKING;
				}
				break;
			case LOAD_STATE_WORKING:
				{
					this.pendingLocation=pendingLocation;
				}
				break;
			case LOAD_STATE_DONE:
				{
					LoaderThread lt=new LoaderThread(pendingLocation);
					lt.start();
					loadState=LOAD_STATE_WORKING;
				}
				break;
			}
		}
		
		

	}
	public synchronized Beacon_ReferenceRouteMap getMap(){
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
				return this.map;
			}
		default:
			return null;
		}

	}
	
	private class LoaderThread extends Thread{
		
		int locationId;
		
		public LoaderThread(int locationId){
			super("RefMapRouteLoaderThread");
			this.locationId=-1;
			this.locationId=locationId;
		}
		
		public void run(){
			startLoad(locationId);
		}
	}

	
}
