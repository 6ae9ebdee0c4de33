package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.DebugHolder;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.beacon.position_finder.BeaconPositionFinder;
import android.calterix.com.library.locator.beacon.position_post_processor.Beacon_PositionPostProcessor;
import android.calterix.com.library.locator.beacon.ref_point_pool_processor.Beacon_RefPointPoolProcessor;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Worker that polls the latest scan every 200 ms. It builds reference points, finds candidate
 * positions and post-processes them, then publishes the result to Beacon_PositionProvider.
 */
public class Beacon_PositionCalcThread implements Runnable{

	//Singleton
	private static Beacon_PositionCalcThread instance = null;
	private int applyScanResultCount;
	
	//this
	private volatile Thread threadBeaconPos;
	private volatile boolean doRun;

	//lokal
	private final Beacon_RefPointPoolProcessor refPointPoolProcessor = new Beacon_RefPointPoolProcessor();
	private final BeaconPositionFinder positionFinder = new BeaconPositionFinder();
	private final Beacon_PositionPostProcessor beaconPositionPostProcessor = new Beacon_PositionPostProcessor();
	private final Beacon_PositionProvider theBeaconPositionProvider;

	public static Beacon_PositionCalcThread getInstance(){
		if(instance==null){
			instance = new Beacon_PositionCalcThread();
		}
		return instance;
	}
	
	/**
	 * Gruendet den Thread zur Erzeugung der Beacon-Positionen
	 */
	protected Beacon_PositionCalcThread(){
		applyScanResultCount=0;
		threadBeaconPos=null;
		doRun=false;

		theBeaconPositionProvider = Beacon_PositionProvider.getInstance();
	}
	
	/**
	 * Uebernimmt ein neues ScanResult, berechnet und speichert anschliessend die Position
	 * @return: true: bei Erfolg; false: sonst
	 */
	protected synchronized boolean applyScanResult(Beacon_ScanResult currentScanResult){
		// Counted even for null results.
		applyScanResultCount++;
		
		if(currentScanResult==null){
			return false;
		}

		//globale Daten holen
		int finalLocationID=0;
		
		Beacon_Scan scan=currentScanResult.getScan();
		DebugHolder.getInstance().getBeaconScan().setScan(scan);
		//Anmerkung: ScanResult scanResult wird nicht weitergegeben. Verwendet wird immer nur das Ergebnis (Position)

		final Beacon_ReferenceRouteMap refRouteMap = LocationServiceBundleDataProvider.getInstance().getBeaconRefRouteMap();
		if(refRouteMap!=null){

			//Sicherstellen, dass alle notwendigen Referenz-Routen fuer den Scan geladen/existent sind
			refRouteMap.getMacAdrRouteHelper().loadNeededRoutesForScan(scan);
			finalLocationID = refRouteMap.getLocationID();
		}
				
		long timeStart;
		long timeReadyBuildCandidates;
		long timeReadyFindPositions;

		//Referenzpunkte zum Scan finden
		timeStart=new Date().getTime();

		ArrayList<Beacon_RefPoint> refPoints = refPointPoolProcessor.createRefPoints(refRouteMap, scan);
		
		timeReadyBuildCandidates = new Date().getTime();
		//Mit Referenzpunkten Positionen berechnen
		ArrayList<Beacon_Position> allPossiblePos = positionFinder.getPossiblePositions(refPoints, scan);
		timeReadyFindPositions = new Date().getTime();
		//Postprocessing
		Beacon_Position end=beaconPositionPostProcessor.doPostProcessing(allPossiblePos);
		
		// A null result keeps the previously published position and still reports success.
		if(end == null)
			return true;
		//Position uebernehmen
		end.setLocationID(finalLocationID);
		theBeaconPositionProvider.setBeaconPosition(end);
		
		return true;
	}
	
	/**
	 * Startet den Thread
	 */
	public synchronized void start(){
		// Every call creates a new thread. doRun is set before start so the loop does not exit at
		// once.
		threadBeaconPos = new Thread(this);
		if(GlobalDataLocator.getInstance().isDebug()){
			threadBeaconPos.setName("BeaconCalcPosition");
		}
		this.doRun=true;
		threadBeaconPos.start();
	}
	
	/**
	 * Only clears the flag. The loop ends after its current sleep, up to about 200 ms later.
	 */
	public synchronized void stop(){
		this.doRun = false;
	}

	@Override
	public void run() {
		Beacon_ActScanResultProvider actScanResultProvider = Beacon_ActScanResultProvider.getInstance();
		long prevTactID=0;
		try{
			long currentTactID=0;
			while(doRun && Thread.currentThread()==threadBeaconPos){
				try{
					currentTactID = actScanResultProvider.getActTactID();
					
					
					//Wurde ein neuer Scan mitgebracht?
					if(currentTactID==prevTactID){
						Thread.sleep(200);
						continue;
					}
					
					//globale Daten holen
					Beacon_ScanResult currentScanResult = actScanResultProvider.getActScanResult();

					//Position berechnen
					applyScanResult(currentScanResult);
					// Taken from the result, not from currentTactID. A null result, left by a switch
					// of the scan source, takes currentTactID, so the loop sleeps until a scan comes.
					prevTactID = currentScanResult != null ? currentScanResult.tactId : currentTactID;
					Thread.sleep(200);
				}catch(Exception e){
					e.getMessage();
					try{
						Log.d("FEHLER", e.getMessage());
					}catch(Exception e2){
						
					}

				}
			}
		}catch(Exception e){
			Log.d("FEHLER", e.getMessage());
		}
	}
	
}
