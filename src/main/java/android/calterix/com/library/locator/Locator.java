/*
 * Client half of a Messenger link to the positioning service, living in the app's process. Each
 * public command becomes a Message that carries this client's reply Messenger. It goes straight to
 * the service when bound, or waits in the pending queue until onServiceConnected drains it.
 * Answers arrive on a private reply thread, and onReply stores them in fields that the
 * synchronized getters read. A call such as startLocate therefore never returns data itself:
 * callers poll getTactID/getLocation after the reply has come in.
 */
package android.calterix.com.library.locator;

import android.calterix.com.library.locator.interfaces.ILocationService;
import android.calterix.com.library.locator.math.Gps_Pos;
import android.calterix.com.library.locator.math.MapTileSystem;
import android.calterix.com.library.locator.world.World_Position;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Client side of the LocatorService, for LocationManager and DevelopInterface. It binds the
 * service, sends it the ILocationService commands (Message.what, parameters in the data Bundle)
 * and keeps what the service answers: the latest location (each new fix raises the tact id) and
 * the debug scan lists and raw data. Commands given before the bind is done are sent once it is.
 */
public class Locator implements ServiceConnection {

	private final Context appContext;
	/**
	 * Given to the service as replyTo on every command, so the service's answers reach onReply on
	 * the LocatorReplies thread.
	 */
	private final Messenger replyMessenger;
	/**
	 * Commands issued while no service Messenger exists, kept in call order.
	 */
	private final ArrayList<Message> pending = new ArrayList<Message>();
	private Messenger service;
	/**
	 * True between a bindService call that returned true and the matching onServiceConnected; it
	 * stops doBind from binding twice.
	 */
	private boolean bindRequested;

	private int tactID = 0;
	private Location location;
	private String[] wifiScanResult;
	private String[] beaconScanResult;
	private String rawData;

	public Locator(Context appContext) {
		this.appContext = appContext;
		// Replies are handled on their own looper thread, so the constructor can run on a thread
		// without a looper and answers don't wait on the caller's thread.
		HandlerThread replyThread = new HandlerThread("LocatorReplies");
		replyThread.start();
		replyMessenger = new Messenger(new Handler(replyThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onReply(msg);
			}
		});
		// Binding starts at construction, so commands issued right away are queued rather than
		// lost.
		doBind();
	}

	public synchronized boolean isBindDone() {
		return service != null;
	}

	/**
	 * Asks for the bind unless one is on its way; a refused bind is asked for again on the next
	 * call.
	 */
	public synchronized void doBind() {
		if (bindRequested || service != null) {
			return;
		}
		Intent intent = new Intent(appContext, LocatorService.class);
		// bindService returns false when the bind is refused, which leaves bindRequested false so
		// the next doBind tries again.
		bindRequested = appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		bindRequested = false;
		// A null binder leaves the client unbound and the pending commands still queued.
		if (binder == null) {
			return;
		}
		service = new Messenger(binder);
		// Drained front first, so commands keep their call order; a failed send clears service and
		// stops the loop, leaving the rest queued.
		while (service != null && !pending.isEmpty()) {
			send(pending.remove(0));
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// Commands issued after this point are queued until a new connection arrives.
		service = null;
	}

	/**
	 * Keeps the scans alive for n more watchdog seconds and asks for the current location.
	 */
	public void startLocate(int n) {
		Bundle data = new Bundle();
		data.putInt(ILocationService.PAR_WIFI_TRIGGER_DURATION, n);
		// Sent before CMD_GET_LOCATION over the same Messenger, so the service handles the trigger
		// first; the location answer comes later through onReply.
		command(ILocationService.CMD_TRIGGER_WIFI, data);
		command(ILocationService.CMD_GET_LOCATION, null);
	}

	public void serviceWorkOn() {
		command(ILocationService.CMD_WORK_ON, null);
	}

	public void serviceWorkOff() {
		command(ILocationService.CMD_WORK_OFF, null);
	}

	public void serviceStartGetRawData() {
		command(ILocationService.CMD_GET_RAW_DATA, null);
	}

	public void serviceStartGetWifiScans() {
		command(ILocationService.CMD_START_GET_SCANS, null);
	}

	public void serviceStartGetWifiScansAfterAp() {
		command(ILocationService.CMD_START_GET_SCANS_AFTER, null);
	}

	public void serviceStartGetBeaconScans() {
		command(ILocationService.CMD_START_GET_BEACON_SCANS, null);
	}

	public synchronized int getTactID() {
		return tactID;
	}

	public synchronized Location getLocation() {
		return location;
	}

	public synchronized Location getLastKnownLocation() {
		// Same field as getLocation: the newest fix received, or null before the first one.
		return location;
	}

	public synchronized String[] getWifiScanResult() {
		return wifiScanResult;
	}

	public synchronized String[] getBeaconScanResult() {
		return beaconScanResult;
	}

	public synchronized String getRawData() {
		return rawData;
	}

	/**
	 * Synchronized so the null check on service and the queueing can't interleave with
	 * onServiceConnected draining the queue.
	 */
	private synchronized void command(int what, Bundle data) {
		Message msg = Message.obtain(null, what);
		if (data != null) {
			msg.setData(data);
		}
		msg.replyTo = replyMessenger;
		if (service == null) {
			pending.add(msg);
		} else {
			send(msg);
		}
	}

	/**
	 * Called only from synchronized methods, so it runs under the lock. A RemoteException drops
	 * the connection, and later commands are queued instead.
	 */
	private void send(Message msg) {
		try {
			service.send(msg);
		} catch (RemoteException e) {
			service = null;
		}
	}

	private synchronized void onReply(Message msg) {
		Bundle data = msg.getData();
		if (msg.what == ILocationService.CMD_GET_LOCATION) {
			Location fix = createLocation(data);
			// tactID rises only when the timestamp changes; replies carrying times 1000, 1000,
			// 2000 leave tactID at 1, 1, 2, so pollers can spot a really new fix.
			if (location == null || fix.getTime() != location.getTime()) {
				location = fix;
				tactID++;
			}
		} else if (msg.what == ILocationService.CMD_START_GET_SCANS || msg.what == ILocationService.CMD_START_GET_SCANS_AFTER) {
			// Both scan commands write the same field, so whichever reply arrives last wins.
			wifiScanResult = data.getStringArray(ILocationService.PAR_WIFI_SCAN_LIST);
		} else if (msg.what == ILocationService.CMD_START_GET_BEACON_SCANS) {
			beaconScanResult = data.getStringArray(ILocationService.PAR_BEACON_SCAN_LIST);
		} else if (msg.what == ILocationService.CMD_GET_RAW_DATA) {
			rawData = data.getString(ILocationService.PAR_RAW_DATA);
		}
	}

	/**
	 * The service's answer to CMD_GET_LOCATION: the world position, whose x/y are Web-Mercator
	 * (0..1), as latitude/longitude.
	 */
	static Bundle createLocationBundle(World_Position pos) {
		// Static because the service side builds its reply with it, keeping the key set shared by
		// both ends.
		Gps_Pos latLong = MapTileSystem.cartesianPosToLatLong(pos.x, pos.y);
		Bundle data = new Bundle();
		data.putDouble(ILocationService.PAR_LATITUDE, latLong.latitude);
		data.putDouble(ILocationService.PAR_LONGITUDE, latLong.longitude);
		data.putInt(ILocationService.PAR_LEVEL, pos.level);
		data.putDouble(ILocationService.PAR_ORIENTATION, pos.orientationInDegree);
		data.putFloat(ILocationService.PAR_ACCURACY, pos.accuracyInMeters);
		data.putInt(ILocationService.PAR_SOURCE_KIND, pos.posSource);
		// The service calls this only when the timestamp is non-null.
		data.putLong(ILocationService.PAR_TIME_STAMP, pos.timestamp.getTime());
		data.putFloat(ILocationService.PAR_LEVEL_QUALITY, pos.levelQuality);
		data.putFloat(ILocationService.PAR_QUALITY, pos.quality);
		return data;
	}

	/**
	 * The qualities go into the location's extras under their parameter names.
	 */
	static Location createLocation(Bundle data) {
		Bundle extras = new Bundle();
		// Bundle.getFloat gives 0 for a missing key, so absent qualities come through as 0.
		extras.putFloat(ILocationService.PAR_LEVEL_QUALITY, data.getFloat(ILocationService.PAR_LEVEL_QUALITY));
		extras.putFloat(ILocationService.PAR_QUALITY, data.getFloat(ILocationService.PAR_QUALITY));
		return new Location(data.getDouble(ILocationService.PAR_LATITUDE),
				data.getDouble(ILocationService.PAR_LONGITUDE),
				data.getInt(ILocationService.PAR_LEVEL),
				data.getDouble(ILocationService.PAR_ORIENTATION),
				data.getFloat(ILocationService.PAR_ACCURACY),
				data.getInt(ILocationService.PAR_SOURCE_KIND),
				data.getLong(ILocationService.PAR_TIME_STAMP),
				extras);
	}
}
