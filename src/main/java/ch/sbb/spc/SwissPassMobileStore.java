/*
 * Persists one user's pass data in the preferences and context inherited from Store, whose name is
 * built from the user id. Ids are encrypted with the keystore-backed encryptionUtils. The security
 * element is stored as JSON encrypted with a fresh AES key on each save, and that key is itself
 * keystore-encrypted. Its photo string goes to a private file, and a plain JSON metadata copy is
 * stored beside it. A SecurityException in any keystore path calls handleKeyStoreProblem, which
 * reinitialises the keystore and wipes the pass data. Every preference key carries the fixed
 * prefix "default_user".
 */
package ch.sbb.spc;

import android.content.Context;

import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * stores all persistent data for the SwissPassMobile
 */
class SwissPassMobileStore extends Store {
	private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileStore.class);
	/**
	 * Suffixes appended to "default_user" to form the preference keys.
	 */
	private static final String VIRTUALCARD_ID = "virtualcard_id";
	private static final String CARRIER_ID = "carrier_id";
	private static final String SECURITY_ELEMENT = "security_element";
	private static final String SECURITY_ELEMENT_KEY = "security_element_key";
	private static final String SECURITY_ELEMENT_METADATA = "security_element_metadata";
	private static final String AGB_ACCEPTED = "agb_accepted";
	/**
	 * One fixed file name in the app's files directory, the same for every store instance.
	 */
	private static final String IMAGE_FILE = "image_file.jpg";
	private static final String STORE_POSTFIX = "swisspassmobile";

	SwissPassMobileStore(Context context, String userId) throws IllegalArgumentException {
		// The store name is userId plus the postfix, so "u1" becomes "u1swisspassmobile".
		super(context, userId + STORE_POSTFIX);
	}

	synchronized void storeVirtualCardId(SwissPassMobileVirtualCardId virtualCardId) {
		LOGGER.info("Store virtualCardId");
		if (virtualCardId == null) {
			LOGGER.error("Unable to save virtualCardId: invalid input.");
			return;
		}
		try {
			// Without a keystore nothing is written; the call is only logged.
			if (isKeyStoreAvailable()) {
				String encryptedVirtualCardId = encryptionUtils.encryptString(virtualCardId.getId(), keyStoreAlias);
				prefs.edit().putString("default_user" + VIRTUALCARD_ID, encryptedVirtualCardId).apply();
			} else {
				LOGGER.info("KeyStore not available");
			}
		} catch (SecurityException ex) {
			LOGGER.error("Saving of virtualCardId failed: ", ex);
			handleKeyStoreProblem();
		}
	}

	synchronized SwissPassMobileVirtualCardId loadVirtualCardId() {
		LOGGER.info("Load virtualCardId");
		SwissPassMobileVirtualCardId virtualCardId = new SwissPassMobileVirtualCardId();
		// Returns null when nothing is stored. If the keystore is unavailable, or decryption
		// throws SecurityException, an object with no id set is returned; in the latter case all
		// data is wiped first.
		String virtualCardIdStr = prefs.getString("default_user" + VIRTUALCARD_ID, null);
		if (StringUtils.isEmpty(virtualCardIdStr)) {
			return null;
		}
		try {
			if (isKeyStoreAvailable()) {
				String decryptedVirtualCardId = encryptionUtils.decryptString(virtualCardIdStr, keyStoreAlias);
				virtualCardId.setId(decryptedVirtualCardId);
			} else {
				LOGGER.info("KeyStore not available");
			}
		} catch (SecurityException ex) {
			LOGGER.error("Could not decrypt virtualCardId: ", ex);
			handleKeyStoreProblem();
		}
		return virtualCardId;
	}

	synchronized void storeCarrierId(SwissPassMobileCarrierId carrierId) {
		LOGGER.info("Store carrierId");
		if (carrierId == null) {
			LOGGER.error("Unable to save carrierId: invalid input.");
			return;
		}
		try {
			if (isKeyStoreAvailable()) {
				String encryptedCarrierId = encryptionUtils.encryptString(carrierId.getId(), keyStoreAlias);
				prefs.edit().putString("default_user" + CARRIER_ID, encryptedCarrierId).apply();
			} else {
				LOGGER.info("KeyStore not available");
			}
		} catch (SecurityException ex) {
			LOGGER.error("Saving of carrierId failed: ", ex);
			handleKeyStoreProblem();
		}
	}

	synchronized SwissPassMobileCarrierId loadCarrierId() {
		LOGGER.info("Load carrierId");
		SwissPassMobileCarrierId carrierId = new SwissPassMobileCarrierId();
		String carrierIdStr = prefs.getString("default_user" + CARRIER_ID, null);
		if (StringUtils.isEmpty(carrierIdStr)) {
			return null;
		}
		try {
			if (isKeyStoreAvailable()) {
				String decryptedCarrierId = encryptionUtils.decryptString(carrierIdStr, keyStoreAlias);
				carrierId.setId(decryptedCarrierId);
			} else {
				LOGGER.info("KeyStore not available");
			}
		} catch (SecurityException ex) {
			LOGGER.error("Could not decrypt carrierId: ", ex);
			handleKeyStoreProblem();
		}
		return carrierId;
	}

	private synchronized void storeImage(String photoData) {
		// Writes the photo string as text in the platform default charset; an empty or null string
		// leaves any earlier file untouched.
		if (!StringUtils.isEmpty(photoData)) {
			try {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(IMAGE_FILE, Context.MODE_PRIVATE));
				outputStreamWriter.write(photoData);
				outputStreamWriter.close();
			} catch (
					IOException ex) {
				LOGGER.error("Could not save image: ", ex);
			}
		}
	}

	private synchronized String loadImage() {
		try {
			File f = new File(context.getFilesDir(), IMAGE_FILE);
			if (f.exists()) {
				// Reads the file back in 1024-char chunks until read returns -1; a missing file or
				// an IOException gives null.
				char[] buf = new char[1024];
				StringBuilder builder = new StringBuilder();
				InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(IMAGE_FILE));
				int read;
				while ((read = inputStreamReader.read(buf)) > 0) {
					builder.append(buf, 0, read);
				}
				inputStreamReader.close();
				return builder.toString();
			}
		} catch (
				IOException ex) {
			LOGGER.error("Could not open image: ", ex);
		}
		return null;
	}

	public synchronized void inactivateSwissPassMobile()

	{
		LOGGER.info("Inactivate SwissPass data");
		// Only the two ids are removed; the security element, its key, the metadata, the image
		// file and the AGB flag remain.
		prefs.edit().remove("default_user" + VIRTUALCARD_ID).remove("default_user" + CARRIER_ID).apply();
	}

	private synchronized void deleteImage()

	{
		File f = new File(context.getFilesDir(), IMAGE_FILE);
		if (f.exists()) {
			f.delete();
		}
	}

	public synchronized void deleteSwissPassMobile()

	{
		LOGGER.info("Deleting SwissPass data");
		// Removes the image file and five preference keys; the AGB flag survives.
		deleteImage();
		prefs.edit()
				.remove("default_user" + VIRTUALCARD_ID)
				.remove("default_user" + CARRIER_ID)
				.remove("default_user" + SECURITY_ELEMENT_KEY)
				.remove("default_user" + SECURITY_ELEMENT)
				.remove("default_user" + SECURITY_ELEMENT_METADATA)
				.apply();
	}

	synchronized void storeSecurityElement(SwissPassMobileSecurityElement securityElement)

	{
		LOGGER.info("Saving securityElement");
		if (securityElement == null) {
			LOGGER.error("Unable to save tokens: supplied tokens invalid.");
			return;
		}
		// only save the image if we have data in the input
		if (securityElement.getPhoto() != null) {
			// Photo data goes to the file and is then cleared on the caller's object, so it is not
			// serialized into the encrypted JSON.
			if (securityElement.getPhoto().getPhotoData() != null) {
				storeImage(securityElement.getPhoto().getPhotoData());
			}
			securityElement.getPhoto().setPhotoData(null);
		} else {
			// Without a photo, the photo id from the stored metadata is carried over into the
			// element being saved.
			SwissPassMobileSecurityElement existingData = loadSecurityElementMetadata();
			SwissPassMobileClientImage image = new SwissPassMobileClientImage();
			image.setPhotoId(existingData.getPhoto().getPhotoId());
			securityElement.setPhoto(image);
		}

		try {
			if (isKeyStoreAvailable()) {
				// Each save generates a new AES key; the ciphertext and the keystore-encrypted key
				// string are stored under separate keys.
				String securityElementJson = gson.toJson(securityElement);
				//encrypt JSON
				AesCbcWithIntegrity.SecretKeys keys = AesCbcWithIntegrity.generateKey();
				AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = AesCbcWithIntegrity.encrypt(securityElementJson, keys);
				// only replace the token data if we have customer data in the input, otherwise only metadata has been updated
				if (securityElement.getCustomer() != null) {
					prefs.edit().putString("default_user" + SECURITY_ELEMENT, cipherTextIvMac.toString()).apply();
					String encryptedKey = encryptionUtils.encryptString(keys.toString(), keyStoreAlias);
					prefs.edit().putString("default_user" + SECURITY_ELEMENT_KEY, encryptedKey).apply();
				}
				// The metadata copy is written as plain JSON on every save that has a keystore,
				// with or without customer data.
				SwissPassMobileSecurityElement securityElementMetadata = securityElement.copyOnlyMetadata();
				prefs.edit().putString("default_user" + SECURITY_ELEMENT_METADATA, gson.toJson(securityElementMetadata)).apply();
			} else {
				LOGGER.info("KeyStore is not available");
			}
		} catch (SecurityException | GeneralSecurityException |
				UnsupportedEncodingException ex) {
			LOGGER.error("Saving of securityElement failed: ", ex);
			handleKeyStoreProblem();
		}
	}

	synchronized SwissPassMobileSecurityElement loadSecurityElement()

	{
		LOGGER.info("Load securityElement");
		String securityElementStr = prefs.getString("default_user" + SECURITY_ELEMENT, null);
		String securityElementKeyStr = prefs.getString("default_user" + SECURITY_ELEMENT_KEY, null);
		// Both the ciphertext and its key must be present, otherwise null is returned.
		if (StringUtils.isEmpty(securityElementStr) || StringUtils.isEmpty(securityElementKeyStr)) {
			LOGGER.info("Load securityElement empty input");
			return null;
		}
		try {
			if (isKeyStoreAvailable()) {
				try {
					// Decrypts the stored AES key through the keystore, rebuilds it, then decrypts
					// and parses the JSON; photo data is then read from the file and joined with
					// the stored photo id.
					String decryptedKey = encryptionUtils.decryptString(securityElementKeyStr, keyStoreAlias);
					AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(decryptedKey);
					String decryptedTokenJson = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(securityElementStr), key);
					SwissPassMobileSecurityElement securityElement = gson.fromJson(decryptedTokenJson, SwissPassMobileSecurityElement.class);
					// get the image
					SwissPassMobileClientImage image = new SwissPassMobileClientImage();
					image.setPhotoData(loadImage());
					if (securityElement.getPhoto() != null) {
						image.setPhotoId(securityElement.getPhoto().getPhotoId());
					}
					securityElement.setPhoto(image);
					return securityElement;
				} catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
					// A failed AES decryption returns null without wiping anything; only a
					// SecurityException from the keystore triggers the wipe.
					LOGGER.error("Could not decrypt token: ", e);
					return null;
				}
			} else {
				LOGGER.info("Load securityElement failed, KeyStore not available");
			}
		} catch (
				SecurityException ex) {
			LOGGER.error("Could not load securityElement: ", ex);
			handleKeyStoreProblem();
		}
		return null;
	}

	public synchronized SwissPassMobileSecurityElement loadSecurityElementMetadata()

	{
		// Read without the keystore or any decryption; null when no element has been saved.
		String securityElementMetadata = prefs.getString("default_user" + SECURITY_ELEMENT_METADATA, null);
		if (securityElementMetadata != null) {
			return gson.fromJson(securityElementMetadata, SwissPassMobileSecurityElement.class);
		} else {
			return null;
		}
	}

	public synchronized boolean

	isAGBAccepted() {
		// Defaults to false; neither deleteSwissPassMobile nor inactivateSwissPassMobile removes
		// this flag.
		return prefs.getBoolean("default_user" + AGB_ACCEPTED, false);
	}

	public synchronized void

	setAGBAccepted(boolean accepted) {
		prefs.edit().putBoolean("default_user" + AGB_ACCEPTED, accepted).apply();
	}

	public void

	handleKeyStoreProblem() {
		// Calls initKeystore first, then deletes the stored pass data; this method is not
		// synchronized itself, but deleteSwissPassMobile is.
		initKeystore();
		deleteSwissPassMobile();
	}
}
