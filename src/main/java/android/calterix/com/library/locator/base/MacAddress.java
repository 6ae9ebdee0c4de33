package android.calterix.com.library.locator.base;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.Serializer;

import java.io.IOException;
import java.io.Serializable;

/**
 * A 48-bit hardware address (Wi-Fi access point or beacon) held as a long. Text form is
 * "AA:BB:CC:DD:EE:FF"; text that is no address gives the empty address (0). Ordered by value, so
 * it can key TreeMaps and TreeSets.
 */
public class MacAddress implements Comparable<MacAddress>, Serializable {

    private static final long MASK = 0xFFFFFFFFFFFFL;

    private long value;

    public MacAddress() {
        this.value = 0;
    }

    public MacAddress(long value) {
        this.value = value & MASK;
    }

    public MacAddress(String text) {
        long parsed;
        try {
            parsed = Long.parseLong(text.replace(":", "").replace("-", ""), 16);
        } catch (Exception e) {
            parsed = 0;
        }
        this.value = parsed & MASK;
    }

    public static MacAddress getEmpty() {
        return new MacAddress();
    }

    public long getLongVal() {
        return value;
    }

    /**
     * Stream layout: the upper 16 bits as a short, then the lower 32 bits as an int.
     */
    public boolean serialize(Serializer writer) {
        boolean ok = writer.writeShort((short) (value >>> 32));
        ok &= writer.writeInt((int) value);
        return ok;
    }

    public boolean deserialize(Deserializer reader) {
        try {
            long high = reader.readShort() & 0xFFFFL;
            long low = reader.readInt() & 0xFFFFFFFFL;
            value = (high << 32) | low;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int compareTo(MacAddress other) {
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof MacAddress) && ((MacAddress) other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (text.length() > 0) {
                text.append(':');
            }
            text.append(String.format("%02X", (value >>> shift) & 0xFF));
        }
        return text.toString();
    }
}
