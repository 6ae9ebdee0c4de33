/*
 * Runs the positioning engine behind a Messenger binder. Clients send command codes, and a single
 * HandlerThread dispatches them to LocationServiceManager one at a time. Commands that fetch data
 * get an answer Bundle under the same code through msg.replyTo; start/stop/trigger commands get
 * none. Position replies are built by Locator.createLocationBundle, so both ends share one key
 * set. Scan answers are flattened into text lines by the describe helpers.
 */
package android.calterix.com.library.locator;

import android.app.Service;
import android.calterix.com.library.locator.base.DebugHolder;
import android.calterix.com.library.locator.base.GOinsideLocatorServiceInitializer;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.LocationServiceManager;
import android.calterix.com.library.locator.base.XmlHelper;
import android.calterix.com.library.locator.beacon.BeaconInfo;
import android.calterix.com.library.locator.beacon.Beacon_Scan;
import android.calterix.com.library.locator.interfaces.ILocationService;
import android.calterix.com.library.locator.wifi.AccessPointInfo;
import android.calterix.com.library.locator.wifi.Wifi_Scan;
import android.calterix.com.library.locator.world.World_Position;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

/**
 * The positioning engine as a bound service. Creating it sets the engine up (data directory,
 * location database, API key, BLE); CMD_WORK_ON starts the scans and position threads and
 * CMD_WORK_OFF stops them. The other commands are answered to the message's replyTo with the same
 * command code. Commands run on the service's own thread.
 */
public class LocatorService extends Service {

	private HandlerThread commandThread;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		GOinsideLocatorServiceInitializer.createGlobData(this);
		GlobalDataLocator.getInstance().createLocationDatabase(this);
		LocationServiceManager manager = LocationServiceManager.getInstance();
		manager.setRootDir(getFilesDir());
		// Without a stored key the manager gets an empty string.
		manager.setApiKey(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(ILocationService.SHARED_PREFERNCE_API_KEY, ""));
		manager.setUseBLE(true);
		manager.startWebServiceGetBLEScanInterval();

		// One thread for all commands, so commands never overlap and run in arrival order.
		commandThread = new HandlerThread("LocatorService");
		commandThread.start();
		messenger = new Messenger(new Handler(commandThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleCommand(msg);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same Messenger, so all clients share one command queue.
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// The engine is stopped even if no CMD_WORK_OFF came.
		LocationServiceManager.getInstance().exit(getApplicationContext());
		// quitSafely lets messages already due finish, then stops the command thread.
		commandThread.quitSafely();
		super.onDestroy();
	}

	private void handleCommand(Message msg) {
		LocationServiceManager manager = LocationServiceManager.getInstance();
		// Stays null for work on, work off and trigger, which therefore send no answer.
		Bundle reply = null;
		int cmd = msg.what;
		// The receivers go on the application context, the one startWalkSimulation and
		// stopServerWalk re-register them on.
		if (cmd == ILocationService.CMD_WORK_ON) {
			manager.init(getApplicationContext());
		} else if (cmd == ILocationService.CMD_WORK_OFF) {
			manager.exit(getApplicationContext());
		} else if (cmd == ILocationService.CMD_TRIGGER_WIFI) {
			manager.triggerWifi(msg.getData().getInt(ILocationService.PAR_WIFI_TRIGGER_DURATION));
		} else if (cmd == ILocationService.CMD_GET_LOCATION) {
			World_Position pos = manager.getPosition();
			// With no position or no timestamp nothing is answered, so the client keeps its
			// previous location and tact id.
			if (pos != null && pos.timestamp != null) {
				reply = Locator.createLocationBundle(pos);
			}
		} else if (cmd == ILocationService.CMD_START_GET_SCANS) {
			reply = new Bundle();
			reply.putStringArray(ILocationService.PAR_WIFI_SCAN_LIST, describe(DebugHolder.getInstance().getWifiScan().getScanBeforeAP()));
		} else if (cmd == ILocationService.CMD_START_GET_SCANS_AFTER) {
			reply = new Bundle();
			reply.putStringArray(ILocationService.PAR_WIFI_SCAN_LIST, describe(DebugHolder.getInstance().getWifiScan().getScanAfterAP()));
		} else if (cmd == ILocationService.CMD_START_GET_BEACON_SCANS) {
			reply = new Bundle();
			reply.putStringArray(ILocationService.PAR_BEACON_SCAN_LIST, describe(DebugHolder.getInstance().getBeaconScan().getScan()));
		} else if (cmd == ILocationService.CMD_GET_RAW_DATA) {
			reply = new Bundle();
			reply.putString(ILocationService.PAR_RAW_DATA, XmlHelper.createMeasureXml());
		}
		// A command sent without replyTo is carried out, but its answer is dropped.
		if (reply != null && msg.replyTo != null) {
			Message answer = Message.obtain(null, cmd);
			answer.setData(reply);
			try {
				msg.replyTo.send(answer);
			} catch (RemoteException e) {
				// A client that went away only loses this answer; the command thread keeps
				// running.
				e.printStackTrace();
			}
		}
	}

	/**
	 * One line per access point, in the form of BeaconInfo.forDisplay.
	 */
	private static String[] describe(Wifi_Scan scan) {
		// An empty array when no scan is held yet, so the client gets a list rather than null.
		if (scan == null) {
			return new String[0];
		}
		String[] lines = new String[scan.getAccessPointInfos().size()];
		int i = 0;
		for (AccessPointInfo info : scan.getSortedAccessPointInfosByQuality1MaxFirst()) {
			// Spaces in the SSID become underscores, so each line stays four space-separated
			// key=value fields; lines come out best quality first.
			lines[i++] = "mac=" + info.getMacAddress() + " rssi=" + info.getRssi() + " levelpercent="
					+ info.getSignalStrength() + " ssid=" + info.getSsid().replace(" ", "_");
		}
		return lines;
	}

	private static String[] describe(Beacon_Scan scan) {
		if (scan == null) {
			return new String[0];
		}
		// Beacon_Scan keeps its infos in a TreeMap keyed by address, so these lines come out in
		// address order, not by signal.
		BeaconInfo[] infos = scan.getBeaconInfos();
		String[] lines = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			lines[i] = infos[i].forDisplay();
		}
		return lines;
	}
}
