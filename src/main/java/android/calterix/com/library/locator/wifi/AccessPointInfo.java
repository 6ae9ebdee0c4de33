/*
 * A plain value holder. Its fields start empty or zero, and every setter stores its argument
 * unchanged, with no range checks.
 */
package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.MacAddress;

/**
 * One access point as seen in one Wi-Fi scan: its address, name, channel and signal, the signal
 * both as dBm (rssi) and as 0..100 (signal strength).
 */
public class AccessPointInfo {

	/**
	 * Each mode carries the int code that setApMode stores: 0 for infrastructure, 1 for ad hoc.
	 */
	public enum ApMode {
		INFRASTRUCTURE(0),
		ADHOC(1);

		private final int code;

		ApMode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Starts as MacAddress.getEmpty() rather than null, so getMacAddress returns a non-null value
	 * until a setter passes null.
	 */
	private MacAddress macAddress = MacAddress.getEmpty();
	private String ssid = "";
	private int channel;
	private int apMode = ApMode.INFRASTRUCTURE.getCode();
	private boolean hidden;
	private boolean web;
	/**
	 * The signal in dBm, kept apart from the 0..100 strength; neither value is derived from the
	 * other here.
	 */
	private int rssi;
	private int signalStrength;

	public AccessPointInfo() {
	}

	public MacAddress getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(MacAddress macAddress) {
		this.macAddress = macAddress;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setApMode(int apMode) {
		this.apMode = apMode;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setWeb(boolean web) {
		this.web = web;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	/**
	 * 0..100
	 */
	public int getSignalStrength() {
		return signalStrength;
	}

	/**
	 * 0..100
	 */
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
}
