package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.walksimu.Wifi_WalkItem;

import java.util.ArrayList;

/**
 * One scan as handed out by Wifi_ActScanResultProvider, with its time (ms), tact id and source
 * (SRC_REAL_SCAN or SRC_SERVER_SCAN).
 */
public class Wifi_ScanResult {

	public final static int SRC_REAL_SCAN = 1;
	public final static int SRC_SERVER_SCAN = 3;

	public final long timeStamp;
	public final long tactId;
	public final int srcType;
	private final Wifi_Scan scan;

	public Wifi_ScanResult(Wifi_Scan scan, long timeStamp, int tactId, int srcType) {
		this.scan = scan;
		this.timeStamp = timeStamp;
		this.tactId = tactId;
		this.srcType = srcType;
	}

	public Wifi_Scan getScan() {
		return scan;
	}

	/**
	 * The scan in the walk-item form: &lt;scan timestamp=".."&gt; with one &lt;ap .../&gt; per
	 * access point; the frequency is the 2.4 GHz one of the channel.
	 */
	public String createXml() {
		ArrayList<Wifi_MyScanResult> list = new ArrayList<Wifi_MyScanResult>();
		for (AccessPointInfo info : scan.getAccessPointInfos()) {
			Wifi_MyScanResult entry = new Wifi_MyScanResult(info.getSsid(), info.getMacAddress().toString(), "",
					info.getRssi(), 2407 + 5 * info.getChannel());
			entry.levelPercent = info.getSignalStrength();
			list.add(entry);
		}
		return new Wifi_WalkItem(timeStamp, list).toXML();
	}
}
