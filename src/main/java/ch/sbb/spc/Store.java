/*
 * Base for stores kept in one private SharedPreferences file whose fixed name all subclasses
 * share. It holds a shared Gson instance and an EncryptionUtils built for the given keystore alias
 * when the platform allows it. The constructor checks its inputs, opens the preferences and calls
 * initKeystore, whose outcome subclasses read through isKeyStoreAvailable.
 */
package ch.sbb.spc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for storing and getting data from Shared Preferences
 */
@SuppressWarnings("JavadocType")
abstract class Store {

    private static final Logger LOGGER = LoggerFactory.getLogger(Store.class);

    protected static final String PREFS_STORAGE = "sid_prefs";
    protected static final Gson gson = new Gson();
    protected final String DEFAULT_USER = "default_user";
    protected final Context context;

    protected EncryptionUtils encryptionUtils;
    protected String keyStoreAlias;

    private boolean keyStoreAvailable;

    protected final SharedPreferences prefs;

    /**
     * Throws before any field is set if the context is null or the alias is null or empty.
     */
    Store(final Context context, final String keyStoreAlias) throws IllegalArgumentException {

        if (context == null || StringUtils.isEmpty(keyStoreAlias)) {
            LOGGER.error("Store IllegalArgumentException");
            throw new IllegalArgumentException("Parameters invalid for initializing Store");
        }

        this.context = context;
        this.keyStoreAlias = keyStoreAlias;
        prefs = context.getSharedPreferences(PREFS_STORAGE, Context.MODE_PRIVATE);
        initKeystore();
    }

    /**
     * Below API 18 nothing happens, so encryptionUtils stays null and the flag keeps its default
     * false; only SecurityException is caught, and other exceptions reach the caller.
     */
    public void initKeystore() {
        // Android Keystore is available for Android versions from 4.3
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                encryptionUtils = new EncryptionUtils(keyStoreAlias, context);
                setKeyStoreAvailable(true);
            } catch (SecurityException e) {
                setKeyStoreAvailable(false);
                LOGGER.error("Set Keystore unavailable");
            }
        }
    }

    /**
     * Both accessors synchronize on the instance, so a flag written during initKeystore on one
     * thread is seen by readers on other threads.
     */
    public synchronized boolean isKeyStoreAvailable() {
        return keyStoreAvailable;
    }

    private synchronized void setKeyStoreAvailable(final boolean keyStoreAvailable) {
        this.keyStoreAvailable = keyStoreAvailable;
    }
}
