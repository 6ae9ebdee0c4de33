/*
 * Holds one security element as Gson reads and writes it: token, validity text, barcode renewal
 * interval, photo and customer data, plus a local timestamp. getTokenValidity turns the validity
 * text into a Date on each call. copyOnlyMetadata builds the reduced copy that the store keeps as
 * plain JSON.
 */
package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SwissPassMobileSecurityElement {

	private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileSecurityElement.class);
	@SerializedName("token")
	private String token;

	@SerializedName("tokenValidity")
	private String tokenValidity;

	@SerializedName("barcodeRenewalIntervalSeconds")
	private int barcodeRenewalIntervalSeconds;

	@SerializedName("photo")
	private SwissPassMobileClientImage photo;

	@SerializedName("customer")
	private SwissPassMobileClientData customer;

	private long timestamp;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Empty text, or text that does not match the pattern (for instance with fractional seconds),
	 * yields new Date(0), the epoch, rather than null.
	 */
	public Date getTokenValidity() {
		if(!StringUtils.isEmpty(tokenValidity)){
			try {
				// A new SimpleDateFormat is built per call because that class is not thread-safe;
				// the 'Z' is a literal, so UTC is set explicitly.
				final DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				return iso8601Format.parse(tokenValidity);
			} catch (ParseException e) {
				LOGGER.error("SwissPassMobile date parising failed");
				return new Date(0);
			}
		}else{
			return new Date(0);
		}
	}

	public void setTokenValidity(String tokenValidity) {
		this.tokenValidity = tokenValidity;
	}

	public int getBarcodeRenewalIntervalSeconds() {
		return barcodeRenewalIntervalSeconds;
	}

	public void setBarcodeRenewalIntervalSeconds(int barcodeRenewalIntervalSeconds) {
		this.barcodeRenewalIntervalSeconds = barcodeRenewalIntervalSeconds;
	}

	public SwissPassMobileClientImage getPhoto() {
		return photo;
	}

	public void setPhoto(SwissPassMobileClientImage photo) {
		this.photo = photo;
	}

	public SwissPassMobileClientData getCustomer() {
		return customer;
	}

	public void setCustomer(SwissPassMobileClientData customer) {
		this.customer = customer;
	}

	/**
	 * Keeps validity, interval and timestamp, while token and customer stay null; the photo is
	 * always a new object carrying at most the source's photo id.
	 */
	SwissPassMobileSecurityElement copyOnlyMetadata(){
		SwissPassMobileSecurityElement swissPassMobileSecurityElement = new SwissPassMobileSecurityElement();
		swissPassMobileSecurityElement.setTokenValidity(tokenValidity);
		swissPassMobileSecurityElement.setBarcodeRenewalIntervalSeconds(barcodeRenewalIntervalSeconds);
		swissPassMobileSecurityElement.setTimestamp(timestamp);
		SwissPassMobileClientImage photo = new SwissPassMobileClientImage();
		if(this.getPhoto() != null){
			photo.setPhotoId(this.getPhoto().getPhotoId());
		}
		swissPassMobileSecurityElement.setPhoto(photo);
		return swissPassMobileSecurityElement;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
