/*
 * Runs a daemon Looper thread that starts and stops Bluetooth LE scanning on request and feeds
 * matching advertisements into a ScanCollector. Messages posted to mHandler run doHandleMessage on
 * this thread: what 1 starts scanning and what 0 stops it. onLeScan parses each scan record and
 * filters it against GlobalDataLocator's UUID list. It then hands address, RSSI, name, power,
 * minor and major to the collector, and getScan extracts the accumulated Beacon_Scan from it.
 */
package android.calterix.com.library.locator.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.data.MacTools;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class BeaconScanThread extends Thread implements
		BluetoothAdapter.LeScanCallback {
	/**
	 * Null until run() has created it, so the thread must be started and the handler must exist
	 * before messages can be posted.
	 */
	public Handler mHandler;

	private ScanCollector actScanCollector;

	private boolean enableScan = true;

	private static boolean isScanning = false;

	private static final String GENERIC_UUID_FORMAT = "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x";

	private static boolean newCalcProcess = true;

  private ArrayList<String> validUUIDs = null;
  
  boolean on = false;
  
  BluetoothAdapter mBluetoothAdapter;
  BluetoothManager mBluetoothManager;

	public BeaconScanThread() {
		super("BeaconScanner");
		setDaemon(true);
		actScanCollector = new ScanCollector();

    mBluetoothManager = (BluetoothManager) AppContextHolder.getInstance().getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);

    mBluetoothAdapter = mBluetoothManager.getAdapter();
	}

  synchronized Beacon_Scan getScan() {
    return actScanCollector.extractBeaconScan();
  }

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
  
		// While scanning is disabled, results are dropped and the collector is emptied.
		if (!enableScan) {
			actScanCollector.reset();
			return;
		}

		String uuid = MacTools.getUUID(scanRecord);
		if (uuid == null) {
			return;
		}

		// Major is bytes 25 and 26 read as an unsigned big-endian value: bytes 0x01 and 0x02 give
		// 1*256+2 = 258. Minor uses bytes 27 and 28 the same way.
		int major = (scanRecord[25] & 0xff) * 0x100
				+ (scanRecord[26] & 0xff);
		int minor = (scanRecord[27] & 0xff) * 0x100
				+ (scanRecord[28] & 0xff);

		if (!isValidUUID(uuid)) {
			return;
		}

		String name = device.getName();
		byte txPower = scanRecord[29];
		String mac = device.getAddress();
		// While newCalcProcess is set, the device's own address is replaced by one that MacTools
		// derives from major, minor and UUID.
		if (newCalcProcess) {
			mac = MacTools.getMacAdress(major, minor, uuid);
		}

		actScanCollector.onLeScan(mac, rssi, name,
				(short) txPower, String.valueOf(minor),
				String.valueOf(major));
	}

	
	private boolean isValidUUID(String uuid) {
		try {
      // The allowed UUID list is fetched once and cached. An empty list accepts every UUID,
      // matching ignores case, and any exception rejects the advertisement.
      if (validUUIDs == null)
      {
          validUUIDs = GlobalDataLocator
            .getInstance().getProximityUUIDs();
      }
      if (validUUIDs.size() == 0) {
        return true;
      }
      for (String id : validUUIDs) {
        if (uuid.equalsIgnoreCase(id)) {
          return true;
        }
      }
      return false;
    } catch (Exception ex){
      return false;
    }
	}

	private String getUUID(byte[] scanRecord) {
		String uuid = String.format(GENERIC_UUID_FORMAT, scanRecord[9] & 0xff,
				scanRecord[10] & 0xff, scanRecord[11] & 0xff,
				scanRecord[12] & 0xff, scanRecord[13] & 0xff,
				scanRecord[14] & 0xff, scanRecord[15] & 0xff,
				scanRecord[16] & 0xff, scanRecord[17] & 0xff,
				scanRecord[18] & 0xff, scanRecord[19] & 0xff,
				scanRecord[20] & 0xff, scanRecord[21] & 0xff,
				scanRecord[22] & 0xff, scanRecord[23] & 0xff,
				scanRecord[24] & 0xff);
		return uuid;
	}

	public String getMajor(byte[] scanRecord) {
		int major = (scanRecord[25] & 0xff) * 0x100
				+ (scanRecord[26] & 0xff);
		return String.valueOf(major);
	}

	public String getMinor(byte[] scanRecord) {
		int minor = (scanRecord[27] & 0xff) * 0x100
				+ (scanRecord[28] & 0xff);
		return String.valueOf(minor);
	}
	
	  /**
	   * Failures to start or stop are swallowed, and other message codes do nothing.
	   */
	  public void doHandleMessage(int msg) {
	    switch (msg) {
        case 0: {
          try {
            mBluetoothAdapter.stopLeScan(this);
          } catch (Exception e) {
          }
          return;
        }
        case 1: {
          try {
            mBluetoothAdapter.startLeScan(this);
          } catch (Exception e) {
          }
          return;
        }
      }
	  }
	  
	public void run() {
		// Looper.prepare must come before the Handler is created, because the handler binds to
		// this thread's looper; Looper.loop then blocks until the looper quits.
		Looper.prepare();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				final int msgType = msg.what;
				doHandleMessage(msgType);
			}
		};
		Looper.loop();
	}
}
