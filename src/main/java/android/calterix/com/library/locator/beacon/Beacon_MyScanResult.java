/*
 * Holds one Bluetooth beacon sighting (name, MAC text, raw rssi and a level percentage) and moves
 * it between three forms. appendToBuffer writes a binary layout and createFromBuffer reads it back
 * in the same field order; toXML, which toString also returns, builds an XML-style element; parse
 * reads key=value text. The binary form stores the MAC as the long of MacAddress and rebuilds the
 * text from that long, so BSSID must be text that MacAddress accepts.
 */
package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.math.MathLocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class Beacon_MyScanResult {
    public String NAME;
    public String BSSID;
    public int rssi;
    public int levelPercent;

    public Beacon_MyScanResult() {
        this.NAME = "";
        this.BSSID = "";
        this.rssi = 0;
        // Set to -1 here, while the three-argument constructor derives levelPercent from rssi
        // through MathLocator.
        this.levelPercent = -1;
    }

    public Beacon_MyScanResult(String name, String bssid, int rssi) {
        this.NAME = name;
        this.BSSID = bssid;
        this.rssi = rssi;
        this.levelPercent = MathLocator.transformBeaconSignalStrengthToPercentage(this.rssi);
    }

    public String toString() {
        return toXML();
    }

    public void appendToBuffer(ByteBuffer byteBuffer) {
        // Layout: an int char count, each char as two bytes, the MAC long, then rssi and
        // levelPercent as ints; a 3-char name takes 4+6+8+4+4 = 26 bytes.
        int length = this.NAME.length();
        byteBuffer.putInt(length);
        for (int i = 0; i < length; i++) {
            byteBuffer.putChar(this.NAME.charAt(i));
        }

        byteBuffer.putLong(new MacAddress(this.BSSID).getLongVal());
        byteBuffer.putInt(this.rssi);
        byteBuffer.putInt(this.levelPercent);
    }


    public boolean createFromBuffer(ByteBuffer byteBuffer) {
        try {
            int length = byteBuffer.getInt();
            CharBuffer charBuffer = CharBuffer.allocate(length);
            for (int i = 0; i < length; i++) {
                charBuffer.append(byteBuffer.getChar());
            }
            ((Buffer) charBuffer).position(0);
            // The buffer was rewound to position 0 just above, because each append moved it
            // forward; get then copies all length chars into the array.
            char[] chars = new char[length];
            charBuffer.get(chars);
            this.NAME = new String(chars);
            this.BSSID = new MacAddress(byteBuffer.getLong()).toString();
            this.rssi = byteBuffer.getInt();
            this.levelPercent = byteBuffer.getInt();
            return true;
        } catch (Exception e) {
            // Any exception, such as the buffer running out, yields false; fields already read
            // before it keep their new values.
            return false;
        }
    }

    public String toXML() {
        return new StringBuffer().append("<bt").append(" name=\"").append(this.NAME).append("\"").append(" mac=\"").append(this.BSSID).append("\"").append(" rssi=\"").append(this.rssi).append("\"").append(" levelPercent=\"").append(this.levelPercent).append("\" />").toString();
    }

    private static String parseValue(String key, String text) {
        // Takes the text right after the first key match, up to the next space, so "rssi=-70 x"
        // with key "rssi=" gives "-70"; with no key or no later space the result is an empty
        // string.
        int indexOf = text.indexOf(key, 0);
        if (indexOf < 0) {
            return "";
        }
        String substring = text.substring(indexOf + key.length());
        indexOf = substring.indexOf(" ");
        if (indexOf < 0) {
            return "";
        }
        return substring.substring(0, indexOf);
    }

    public static Beacon_MyScanResult parse(String text) {
        Beacon_MyScanResult beaconMyScanResult = new Beacon_MyScanResult();
        beaconMyScanResult.BSSID = parseValue("mac=", text);
        beaconMyScanResult.NAME = parseValue("name=", text);
        String value = parseValue("rssi=", text);
        // rssi and levelPercent keep the defaults 0 and -1 when their key yields nothing; a
        // non-numeric value makes parseInt throw out of parse.
        if (value.length() > 0) {
            beaconMyScanResult.rssi = Integer.parseInt(value);
        }
        value = parseValue("levelpercent=", text);
        if (value.length() > 0) {
            beaconMyScanResult.levelPercent = Integer.parseInt(value);
        }
        return beaconMyScanResult;
    }
}
