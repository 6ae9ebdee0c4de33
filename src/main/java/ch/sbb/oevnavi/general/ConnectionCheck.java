/*
 * Runs on a background thread in a loop, checking every 5 seconds whichever of on-site location,
 * GPS provider, Bluetooth and internet reachability are switched on by the public flags. Each
 * check that fails overwrites infoText, so a later failure replaces an earlier one's hint. The
 * internet check reads a page and looks for a fixed marker string in it. After each round the
 * message, empty if all checks pass, is posted to the callback on the main thread, until stopCheck
 * or cleanUp sets cancelled.
 */
package ch.sbb.oevnavi.general;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;

import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.location.SBBLocationTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class ConnectionCheck extends Thread {

	private Context context;
	private String infoText;
	private IConnectionCheck iInfoReturn;
	
	/**
	 * Pause in milliseconds between rounds.
	 */
	private final long sleepTime = 5000;
	
	private boolean cancelled = false;

	public boolean checkOnSite = false;
	public boolean checkInternet = true;
	public boolean checkLocationServices = true;
	public boolean checkBluetooth = true;
	
	public ConnectionCheck(Context context, IConnectionCheck iInfoReturn){
		this.iInfoReturn = iInfoReturn;
		this.context = context;
	}

	public void stopCheck(){
		
		this.cancelled = true;
	}
	
	@Override
	public void run() {
		
		while(!cancelled){
			
			try {
				// Reset each round so a hint from a problem that has since cleared is not reported
				// again.
				this.infoText = "";
				LocationManager locationManager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );

				if(this.checkOnSite){
					boolean isInLocation = SBBLocationTool.isInLocation(context);
					if (!isInLocation) {
						this.infoText = AppStrings.getLCIDString(context, "HINT.NOT_ON_SITE");
					}
				}

				// Bluetooth is only checked when the GPS check is off or passes, so a GPS hint
				// takes priority over the Bluetooth hint.
				if(this.checkLocationServices && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					this.infoText = AppStrings.getLCIDString(context, "HINT.LOCATIONSERVICS_DISABLED");
				} else {
					if(this.checkBluetooth) {
						if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							if (mBluetoothAdapter != null) {
								if (!mBluetoothAdapter.isEnabled()) {
									// Bluetooth is switched off
									this.infoText = AppStrings.getLCIDString(context, "HINT.NO_BLUETOOTH");
								}
							}
						}
					}
				}

				if(this.checkInternet){
					String strContents = null;
					BufferedReader lScanner = null;
					try {
					    // The page is read in chunks of up to 100000 chars until the stream ends.
					    char[] cbuf = new char[100000];
					    URL lUrl = new URL("https://ping.webservices.example/Ping.html");
						lScanner = new BufferedReader(new InputStreamReader(lUrl.openStream()));
						int number_of_chars;
						StringBuilder temp = new StringBuilder();
						while ((number_of_chars = lScanner.read(cbuf)) != -1)
							temp.append(cbuf, 0, number_of_chars);
						lScanner.close();
						strContents = temp.toString();
				    } catch (Exception e) {
					} catch (OutOfMemoryError e) {
						System.gc();
					} finally {
						if (lScanner != null) {
							try {
								lScanner.close();
							} catch (Exception e) {
							}
						}
					}

					// No response or a response without the marker both count as no internet, and
					// this hint overrides any earlier one.
					if(strContents == null || !strContents.contains("2C611E30-8100-478B-86EC-EAA621609256")){
						this.infoText = AppStrings.getLCIDString(this.context, "HINT.NO_INTERNET");
					}					
				}
				
				final String message = this.infoText;
				
				// The callback runs on the main looper, so it can update views.
				Handler mHandler = new Handler (context.getMainLooper());
				mHandler.post(new Runnable() {
				      @Override
				      public void run() {
				    	if(iInfoReturn != null){
				    		iInfoReturn.returnPing(message);					
				    	}
				      }
				});
			}  catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// An interrupt from cleanUp ends the sleep early; the loop then sees cancelled and
				// exits.
				sleep(this.sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Clears the callback as well, so a message already posted before this call reaches no one,
	 * thanks to the null check in the posted Runnable.
	 */
	public void cleanUp(){
		
		this.cancelled = true;
		this.context = null;
		this.iInfoReturn = null;
		this.interrupt();
	}
}
