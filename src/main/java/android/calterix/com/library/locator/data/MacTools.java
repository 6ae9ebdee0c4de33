package android.calterix.com.library.locator.data;

/**
 * Builds MAC strings and UUID strings from beacon identifiers and raw beacon scan bytes.
 */
public class MacTools {

	/**
	 * base format of UUID. Hex definition is easier to use with information
	 * given by the bluetooth devices.
	 */
	private final static String GENERIC_UUID_FORMAT="%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x";

	/**
	 * if the beacon is a calterix locator node, the MAC must have special
	 * scheme. this scheme is defined here.
	 * @param major
	 * @param minor
	 * @param uuid
	 */
	public static String getMacAdress(int major, int minor, String uuid) {
		// A null uuid throws here, before either branch runs.
		boolean isCalterixLocatorNode = isCalterixLocatorNode(uuid);
		String str= uuid;
		// This branch uses a fixed prefix. Major goes in unmasked, so a major above 255 prints as
		// more than two hex digits. Example: major 5 and minor 4660 (0x1234) give
		// "34:0D:17:05:12:34".
		if (isCalterixLocatorNode) {

			int byte4Nr = major;

			int byte5 = minor;
			int byte5Msb = byte5 / 256;
			int byte5Nr = byte5Msb & 0x000000ff;

			int byte6 = byte5 & 0x000000ff;
			String byte4 = String.format("%02X", byte4Nr);
			String byte5Text =  String.format("%02X", byte5Nr);
			String byte6Text =  String.format("%02X", byte6);
			str = "34:0D:17:" + byte4  + ":" + byte5Text + ":" + byte6Text;
		}
		else {

			// mac = first two bytes of the uuid, then major (msb, lsb) and minor (msb, lsb)

			int byte4 = major;
			int byte4Msb = byte4 / 256;
			int byte4Nr = byte4Msb & 0x000000ff;

			int byte5 = minor;
			int byte5Msb = byte5 / 256;
			int byte5Nr = byte5Msb & 0x000000ff;

			int byte6 = major;
			int byte6Lsb = byte6 & 0x000000ff;

			int byte7 = minor;
			int byte7Lsb = byte7 & 0x000000ff;

			// The first four uuid characters are copied as given, case included. A uuid shorter
			// than four characters throws here.
			str = uuid.substring(0, 2) + ":" +
					uuid.substring(2, 4) + ":" +
					String.format("%02X", byte4Nr) + ":" +
					String.format("%02X", byte6Lsb) + ":" +
					String.format("%02X", byte5Nr) + ":" +
					String.format("%02X", byte7Lsb);
		}

		return str;
	}

	/**
	 * The match ignores case, so the lowercase output of getUUID still matches.
	 */
	private static boolean isCalterixLocatorNode(String uuid ) {
		final String fullUuid3D="3DCDD6CF-971C-4A91-AD1C-1013B398EC99";
		if ( uuid.equalsIgnoreCase(fullUuid3D)) {
			return true;
		}
		return false;
	}

	/**
	 * formats a UUID string to beacon UUID format (e. g. FDA50693-a4e2-4fb1-afcf-c6eb07647825)
	 * out of an array of byte (scan result).
	 * @param byBeacon
	 * @return
	 */
	public static String getUUID( byte[] byBeacon) {
		// The UUID bytes sit at offsets 9 to 24, so the array needs at least 25 bytes. A shorter
		// or null array is caught and gives null.
		try {
			final int FIRST_BYTE_POS = 9;
			// Masking with 0xff turns each signed byte into 0..255. Without it, %02x would print
			// negative bytes as eight digits. The result is lowercase.
			String str= String.format(GENERIC_UUID_FORMAT,
					byBeacon[FIRST_BYTE_POS] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 1] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 2] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 3] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 4] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 5] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 6] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 7] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 8] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 9] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 10] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 11] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 12] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 13] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 14] & 0x000000ff,
					byBeacon[FIRST_BYTE_POS + 15] & 0x000000ff);
			return str;
		} catch (Exception e) {
			return null;
		}
	}
}
