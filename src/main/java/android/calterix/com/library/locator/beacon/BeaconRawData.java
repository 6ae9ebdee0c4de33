/*
 * Plain holder of an advertisement's transmit power, name, minor and major; only rssi can change
 * after construction.
 */
package android.calterix.com.library.locator.beacon;

public class BeaconRawData {

	public final String name;
	public int rssi;
	public final String minor;
	public final String major;
	public final short txPower;

	public BeaconRawData(short txPower, String name, String minor, String major) {
		this.txPower = txPower;
		this.name = name;
		this.minor = minor;
		this.major = major;
	}
}
