/*
 * Holds one access-point reading and moves it between an Android ScanResult, a binary ByteBuffer
 * record, an XML-style string and a space-separated key=value line. appendToBuffer and
 * createFromBuffer must stay in step: both use the order SSID length, SSID chars, BSSID as a long,
 * rssi, frequency, levelPercent. capabilities is never part of the record.
 */
package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.math.MathLocator;
import android.net.wifi.ScanResult;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class Wifi_MyScanResult {
	public String SSID;
	public String BSSID;
	public String capabilities;
	public int rssi;
	public int frequency;
	public int levelPercent;

	public Wifi_MyScanResult() {
		SSID = "";
		BSSID = "";
		capabilities = "";
		rssi = 0;
		frequency = 0;
		// levelPercent stays -1 unless it is set later, for example by parse finding
		// levelpercent=.
		levelPercent = -1;
	}

	public Wifi_MyScanResult(String SSID, String BSSID, String capabilities,
			int rssi, int frequency) {
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.capabilities = capabilities;
		this.rssi = rssi;
		this.levelPercent = MathLocator
				.transformWifiSignalStrengthToPercentage(rssi);
		this.frequency = frequency;
	}

	public Wifi_MyScanResult(ScanResult scanResult) {
		this.SSID = scanResult.SSID;
		this.BSSID = scanResult.BSSID;
		this.capabilities = scanResult.capabilities;
		this.rssi = scanResult.level;
		this.levelPercent = MathLocator
				.transformWifiSignalStrengthToPercentage(rssi);
		this.frequency = scanResult.frequency;


	}

	@Override
	public String toString() {
		return this.toXML();
	}

	/**
	 * SSID must not be null. The method writes 24 + 2·n bytes for an SSID of n chars: a 4-byte
	 * length, 2 bytes per char, an 8-byte MAC and three ints, so SSID "ab" takes 28 bytes.
	 */
	public void appendToBuffer(ByteBuffer stream) {
		int length = SSID.length();
		stream.putInt(length);
		for (int z = 0; z < length; z++) {
			stream.putChar(SSID.charAt(z));
		}
		stream.putLong((new MacAddress(BSSID)).getLongVal());
		stream.putInt(rssi);
		stream.putInt(frequency);
		stream.putInt(levelPercent);
	}

	/**
	 * Returns false if any read throws, for example when the buffer runs out; fields already read
	 * by then keep their new values.
	 */
	public boolean createFromBuffer(ByteBuffer stream) {
		try {
			int length = stream.getInt();
			CharBuffer chList = CharBuffer.allocate(length);
			for (int z = 0; z < length; z++) {
				char e = stream.getChar();
				chList.append(e);
			}
			((Buffer) chList).position(0);
			char[] t = new char[length];
			chList.get(t);
			SSID = new String(t);
			long test = stream.getLong();
			MacAddress e = new MacAddress(test);
			BSSID = e.toString();
			rssi = stream.getInt();
			frequency = stream.getInt();
			levelPercent = stream.getInt();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public String toXML() {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("<ap");
		stringBuffer.append(" ssid=\"");
		stringBuffer.append(SSID);
		stringBuffer.append("\" mac=\"");
		stringBuffer.append(BSSID);
		stringBuffer.append("\" rssi=\"");
		stringBuffer.append(rssi);
		stringBuffer.append("\" frequency=\"");
		stringBuffer.append(frequency);
		stringBuffer.append("\" levelPercent=\"");
		stringBuffer.append(levelPercent);
		stringBuffer.append("\" />");

		return stringBuffer.toString();
	}

	/**
	 * Returns the text after tag up to the next space, or "" when the tag is missing or no space
	 * follows, so the last value of a line needs a trailing space.
	 */
	private static String parseValue(String tag, String line) {
		int startIndex = line.indexOf(tag, 0);
		if (startIndex < 0)
			return "";

		line = line.substring(startIndex + tag.length());

		int endIndex = line.indexOf(" ");
		if (endIndex < 0)
			return "";

		return line.substring(0, endIndex);
	}

	public static Wifi_MyScanResult parse(String line) {
		Wifi_MyScanResult result = new Wifi_MyScanResult();

		result.BSSID = parseValue("mac=", line);
		result.SSID = parseValue("ssid=", line);
		result.capabilities = parseValue("cap=", line);
		String strRssi = parseValue("rssi=", line);
		if (strRssi.length() > 0)
			result.rssi = Integer.parseInt(strRssi);

		String strLevelPercent = parseValue("levelpercent=", line);
		if (strLevelPercent.length() > 0)
			result.levelPercent = Integer.parseInt(strLevelPercent);

		String strFrequency = parseValue("frequency=", line);
		if (strFrequency.length() > 0)
			result.frequency = Integer.parseInt(strFrequency);

		// A channel= value, when present, overwrites frequency. In "rssi=-70 channel=6 ",
		// frequency ends as 6 and rssi as -70.
		String strChannel = parseValue("channel=", line);
		if (strChannel.length() > 0)
			result.frequency = Integer.parseInt(strChannel);

		return result;
	}
}
