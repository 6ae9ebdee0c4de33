package ch.sbb.spc;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps token metadata as JSON in SharedPreferences under "default_user" + TOKEN_METADATA. With a
 * keystore, access and refresh token are stored encrypted under keyStoreAlias; without one, they
 * live only in the fields below and are lost with the process.
 */
class TokenStore extends Store {

    protected static final String TOKEN_METADATA = "token_metadata";
    // old key names, migrated to the current ones on construction
    protected static final String TOKEN_OLD_NAME = "access-token";
    protected static final String REFRESH_TOKEN_OLD_NAME = "refresh-token";

    private static final Logger LOGGER = LoggerFactory.getLogger(TokenStore.class);

    // variable names for tokens
    protected final String TOKEN = "access_token";
    protected final String REFRESH_TOKEN = "refresh_token";

    // temporary locations for tokens, when keystore is not available
    protected String accessToken;
    protected AesCbcWithIntegrity.CipherTextIvMac refreshTokenCipherText;
    protected AesCbcWithIntegrity.SecretKeys refreshTokenKeys;

    /**
     * Construct a new TokenStore and migrate tokens stored under old key names (if they exist).
     *
     * @param context Context of application.
     * @param caller  passed on to {@link Store}.
     * @throws IllegalArgumentException passed on from {@link Store}.
     */
    TokenStore(Context context, String caller) throws IllegalArgumentException {
        super(context, caller);

        // Runs on every construction. It does nothing once migrated, because each old key is
        // removed after its value is copied.
        migrateSharedPreferences();
    }

    private void migrateSharedPreferences() {
        // move tokens from old key names to the current ones
        if (null != prefs) {
            String token = prefs.getString("default_user" + TOKEN_OLD_NAME, null);
            if (!StringUtils.isEmpty(token)) {
                // The value is moved as stored and is not re-encrypted here. The copy is written
                // before the old key is removed.
                prefs.edit().putString("default_user" + TOKEN, token).apply();
                prefs.edit().remove("default_user" + TOKEN_OLD_NAME).apply();
            }
            String refreshToken = prefs.getString("default_user" + REFRESH_TOKEN_OLD_NAME, null);
            if (!StringUtils.isEmpty(refreshToken)) {
                prefs.edit().putString("default_user" + REFRESH_TOKEN, refreshToken).apply();
                prefs.edit().remove("default_user" + REFRESH_TOKEN_OLD_NAME).apply();
            }
            // move the old user entry to the token metadata entry
            String userJson = prefs.getString("default_user", null);
            if (!StringUtils.isEmpty(userJson)) {
                String tokenMetadata = prefs.getString("default_user" + TOKEN_METADATA, null);
                // Existing metadata wins over the old user entry, but the old entry is removed in
                // either case.
                if (StringUtils.isEmpty(tokenMetadata)) {
                    prefs.edit().putString("default_user" + TOKEN_METADATA, userJson).apply();
                }
                prefs.edit().remove("default_user").apply();
            }
        }
    }

    /**
     * Load tokens from token store and return them as a Token object. If the token metadata or the access token is absent, or loading fails, an empty Token is returned.
     *
     * @return Token loaded from token store.
     */
    synchronized Token loadToken() {
        LOGGER.info("Loading all tokens...");

        String tokenMetadataJson;
        String accessToken;
        String refreshTokenAesString;

        try {
            // load tokens
            tokenMetadataJson = prefs.getString("default_user" + TOKEN_METADATA, null);

            // Both getters can throw SecurityException, which is handled below by resetting the
            // keystore and wiping every stored token.
            accessToken = getAccessToken();

            // Despite the getter's name, both of its branches return the decrypted refresh token.
            // A missing refresh token does not fail loading; only metadata and access token are
            // required.
            refreshTokenAesString = getRefreshTokenCipherText();

            if (StringUtils.isEmpty(tokenMetadataJson) || StringUtils.isEmpty(accessToken)) {
                // Only "empty" or "ok" is logged, so token values never reach the log.
                LOGGER.error("Loading of tokens failed. tokenJson: '{}', accessToken: '{}', refreshTokenCipherText: '{}'",
                                StringUtils.isEmpty(tokenMetadataJson) ? "empty" : "ok",
                                StringUtils.isEmpty(accessToken) ? "empty" : "ok",
                                StringUtils.isEmpty(refreshTokenAesString) ? "empty" : "ok");
                return new Token();
            }

            LOGGER.info("Loading completed.");
        } catch (SecurityException e) {
            LOGGER.error("Loading of tokens failed: ", e);
            handleKeyStoreProblem();
            return new Token();
        }

        try {

            // create Token object
            Token token = gson.fromJson(tokenMetadataJson, Token.class);
            // Gson can return null even for non-empty input, for example the JSON literal null.
            if (token != null) {
                token.setAccessToken(accessToken);
                token.setRefreshToken(refreshTokenAesString);
            } else {
                token = new Token();
            }

            return token;
        } catch (JsonSyntaxException e) {
            LOGGER.error("Unable to load token: json conversion", e);
            return new Token();
        }
    }

    /**
     * Without a keystore this returns the in-memory copy, which is null until storeToken ran in
     * this process.
     */
    private String getAccessToken() throws SecurityException {
        final String accessToken;
        if (isKeyStoreAvailable()) {
            final String encryptedAccessToken = prefs.getString("default_user" + TOKEN, null);
            accessToken = encryptionUtils.decryptString(encryptedAccessToken, keyStoreAlias);
        } else {
            LOGGER.info("KeyStore not available, returning access token from memory.");
            accessToken = this.accessToken;
        }
        return accessToken;
    }

    private String getRefreshTokenCipherText() throws SecurityException {
        final String refreshTokenCipherText;
        if (isKeyStoreAvailable()) {
            final String refreshTokenEncryptedString = prefs.getString("default_user" + REFRESH_TOKEN, null);
            refreshTokenCipherText = encryptionUtils.decryptString(refreshTokenEncryptedString, keyStoreAlias);
        } else {
            // Key and ciphertext are always assigned together by storeToken and cleared together
            // by deleteToken.
            if (this.refreshTokenCipherText != null && this.refreshTokenKeys != null) {
                String decryptedString = null;
                try {
                    // A decryption failure here only yields a null refresh token and does not
                    // reset the keystore.
                    decryptedString = AesCbcWithIntegrity.decryptString(this.refreshTokenCipherText, this.refreshTokenKeys);
                } catch (UnsupportedEncodingException | GeneralSecurityException e) {
                    LOGGER.error("Could not decrypt token: ", e);
                }
                refreshTokenCipherText = decryptedString;
            } else {
                refreshTokenCipherText = null;
            }
        }
        return refreshTokenCipherText;
    }

    /**
     * Save tokens to token store.
     *
     * @param token Token to save.
     */
    synchronized void storeToken(Token token) {
        LOGGER.info("Saving tokens to storeToken...");

        // check if the supplied token is valid
        if (null == token) {
            LOGGER.error("Unable to save tokens: supplied tokens invalid.");
            return;
        }

        if (!isKeyStoreAvailable()) {
            LOGGER.warn("KeyStore not available. Only able to keep token temporarily.");
        }

        // write tokens
        try {
            // write token metadata
            final Token tokenMetadata = token.copyOnlyMetadata();
            final String tokenJson = gson.toJson(tokenMetadata);
            // Metadata is persisted even without a keystore. After a restart, loadToken then finds
            // no access token and returns an empty Token.
            prefs.edit().putString("default_user" + TOKEN_METADATA, tokenJson).apply();

            // write access and refresh token
            if (isKeyStoreAvailable()) {
                // Empty values do not overwrite stored ones, so storing a token with only a new
                // access token keeps the previous refresh token.
                if (!StringUtils.isEmpty(token.getAccessToken())) {
                    final String accessTokenString = encryptionUtils.encryptString(token.getAccessToken(), keyStoreAlias);
                    prefs.edit().putString("default_user" + TOKEN, accessTokenString).apply();
                }
                if (!StringUtils.isEmpty(token.getRefreshToken())) {
                    final String refreshTokenString = encryptionUtils.encryptString(token.getRefreshToken(), keyStoreAlias);
                    prefs.edit().putString("default_user" + REFRESH_TOKEN, refreshTokenString).apply();
                }
            } else {
                // On emulators or debuggable builds the refresh token is not kept at all, while
                // the access token still is.
                if (isSafeToStoreInMemory()) {
                    // A fresh key is generated on every store, and it replaces the previous key
                    // and ciphertext as a pair.
                    if (!StringUtils.isEmpty(token.getRefreshToken())) {
                        refreshTokenKeys = AesCbcWithIntegrity.generateKey();
                        refreshTokenCipherText = AesCbcWithIntegrity.encrypt(token.getRefreshToken(), refreshTokenKeys);
                    }
                } else {
                    LOGGER.info("It is not safe to keep tokens in memory");
                }
                if (!StringUtils.isEmpty(token.getAccessToken())) {
                    accessToken = token.getAccessToken();
                }
            }
        } catch (SecurityException e) { // capture any security or keystore related errors
            handleKeyStoreProblem();
            LOGGER.error("Saving of tokens failed: ", e);
        } catch (GeneralSecurityException e) {
            handleKeyStoreProblem();
            LOGGER.error("Failed to generate refreshTokenKeys:", e);
        } catch (UnsupportedEncodingException e) {
            handleKeyStoreProblem();
            LOGGER.error("Unable to encrypt token: ", e);
        }

        // Also logged after a failure was caught.
        LOGGER.info("Saving completed.");
    }

    private boolean isSafeToStoreInMemory() {
        return !DeviceTools.isRunningInEmulator() && !DeviceTools.isDebuggable(context);
    }

    /**
     * Delete token(s) from token store. Clears the tokens kept in memory and removes the stored token entries from SharedPreferences.
     */
    synchronized void deleteToken() {
        LOGGER.info("Deleting all tokens...");

        // In-memory copies are cleared first; the three preference keys are then removed in a
        // single edit.
        accessToken = null;
        refreshTokenCipherText = null;
        refreshTokenKeys = null;

        // remove token metadata, access token and refresh token
        prefs.edit().remove("default_user" + TOKEN_METADATA).remove("default_user" + TOKEN).remove("default_user" + REFRESH_TOKEN).apply();

        LOGGER.info("Deleting completed.");
    }

    /**
     * Handles keystore problems by re-initializing the keystore and deleting all tokens.
     */
    public void handleKeyStoreProblem() {
        initKeystore(); // re-initialize the keystore
        deleteToken(); // make sure any leftovers are deleted as well
    }

}
