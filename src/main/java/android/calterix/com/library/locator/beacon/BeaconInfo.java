/*
 * Holds one beacon sighting (address, RSSI, a derived 0..100 strength, name, transmit power, minor
 * and major) and turns it into a binary record via Serializer/Deserializer, an XML attribute
 * string and debug text. The hex-string constructor and deserialize both derive signalStrength
 * from rssi through MathLocator; the setters do not. Each binary record starts with a type hash
 * and a version, so deserialize can reject data of another type and still read version-1 records.
 */
package android.calterix.com.library.locator.beacon;

import com.calterix.geoitems.Deserializer;
import android.calterix.com.library.locator.base.MacAddress;
import com.calterix.geoitems.Serializer;
import android.calterix.com.library.locator.base.XmlHelper;
import android.calterix.com.library.locator.interfaces.ISerialize;
import android.calterix.com.library.locator.math.MathLocator;

import java.io.IOException;
import java.io.Serializable;

public class BeaconInfo implements ISerialize, Serializable {

    /**
     * Written before the fields and checked by deserialize through readAndTestObjectHashID, so a
     * record of another type is rejected.
     */
    public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconInfo");
    /**
     * Version 2 adds txPower after the name; deserialize branches on it.
     */
    public final short THIS_SERIALIZE_VERSION = 2;

    private int rssi;
    private String name;
    private int signalStrength;
	private MacAddress macAddress;
    private int txPower;
	private String minor;
	private String major;

	public BeaconInfo() {
		macAddress = MacAddress.getEmpty();
	}

	public BeaconInfo(String macS, int rssi, String name, short txPower, String minor, String major) {
		long mac;

	    // decode hex string into long
		String hexStr = "0x" + macS.replace( ":", "" );
		mac = Long.decode(hexStr);
		this.rssi = rssi;
	    this.signalStrength = MathLocator
            .transformBeaconSignalStrengthToPercentage(rssi);
	    this.name = name;
        this.txPower = txPower;
	    this.minor = minor;
	    this.major = major;
		this.macAddress = new MacAddress(mac);

	}

	public String getMinor() {
		return minor;
	}
	
	public String getMajor() {
		return major;
	}
	
	public void setMinor(String value) {
		minor = value;
	}

	public void setMajor(String value) {
		major = value;
	}
	
	public int getRssi() {
		return rssi;
	}

	/**
	 * Only rssi changes; signalStrength keeps its old value unless it is set separately.
	 */
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return macAddress.toString() + "=" + this.signalStrength;
	}

	/**
	 * create display string for debugging purposes
	 */
	public String forDisplay() {
      // Spaces become underscores so the space-separated key=value output stays splittable; a null
      // name prints as empty.
      String processedName = name != null ? name.replace(" ", "_") : "";

      String result = "mac=" + macAddress.toString() + " rssi="
          + rssi + " levelpercent=" + signalStrength + " name=" + processedName;
      if (txPower != 0) {
        result += " txpower=" + txPower;
      }
      return result;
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

	public MacAddress getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(MacAddress macAddress) {
		this.macAddress = macAddress;
	}

	public boolean serialize(Serializer outData) {
		boolean ok = true;
		// The non-short-circuit &= runs every write and leaves false if any one of them failed.
		// The order must match deserialize: hash, version, MAC, rssi narrowed to short, name, then
		// txPower narrowed to short. Minor, major and signalStrength are not written.
		ok &= outData.writeObjectHashID(OBJ_HASH_ID);
		ok &= outData.writeVersion(getSerializeVersion());
		
		ok &= macAddress.serialize(outData);
		ok &= outData.writeShort( (short) rssi);
		ok &= outData.writeString( name);
		ok &= outData.writeShort((short) txPower);
		return ok;
	}

	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	public String createXML() {
		String xml = "<ap " + 
	 XmlHelper.createXMLProperty("name", name) + " "
	 + XmlHelper.createXMLProperty("mac", macAddress.toString()) + " " 
	 + XmlHelper.createXMLProperty("rssi", ""+rssi) + " "
	 + XmlHelper.createXMLProperty("levelPercent", ""+MathLocator
     .transformBeaconSignalStrengthToPercentage(rssi)) + " "
     + XmlHelper.createXMLProperty("txPower", "" + txPower) + "/>";
		return xml;
	}

	public boolean deserialize(Deserializer reader) {
	    try {
	      boolean ok = reader.readAndTestObjectHashID(OBJ_HASH_ID);
	      if (!ok) {return false;}
	      short version = reader.readVersion();
	      macAddress.deserialize(reader);
	      rssi = (int)reader.readShort();
	      signalStrength = MathLocator.transformBeaconSignalStrengthToPercentage(rssi);
	      name = reader.readString();
          // Version-1 records end after the name, so txPower falls back to 0, which forDisplay
          // then leaves out.
          if (version > 1){
              txPower = reader.readShort();
          } else {
              txPower = 0;
          }
	      return true;
	    } catch (IOException ex) {
	      return false;
	    }
	}

}
