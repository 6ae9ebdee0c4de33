/*
 * Gson data holder that maps four JSON keys to an id, an issue timestamp, a device name and an app
 * name, exposed through read-only getters.
 */
package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

class SwissPassMobileReplaceClient {
	@SerializedName("ausweisId")
	protected String cardId;

	@SerializedName("ausstellungsDatum")
	protected long timestamp;

	@SerializedName("geraetename")
	protected String deviceName;

	@SerializedName("appname")
	protected String applicationName;

	public String getCardId() {
		return cardId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getApplicationName() {
		return applicationName;
	}

}
