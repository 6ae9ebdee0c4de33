/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android Keystore under an alias
 * chosen by the caller. The constructor makes sure the key exists. It generates the key with the
 * Marshmallow API or with the older KeyPairGeneratorSpec API, while the locale is forced to
 * English. encryptString uses the certificate's public key and decryptString uses the private key;
 * both use RSA/ECB/PKCS1Padding and Base64 without line breaks. All methods share one lazily
 * loaded KeyStore instance. Keystore failures go to handleException, which deletes the alias and
 * throws SecurityException. The next construction then creates a fresh key, and data encrypted
 * under the old key can no longer be decrypted.
 */
package ch.sbb.spc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(18)
final class EncryptionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionUtils.class);

    private static final String UTF8 = "UTF-8";
    /**
     * A year of 365 days with leap days ignored, which is 31,536,000,000 ms. The certificates run
     * for 100 of these, 3,153,600,000,000 ms, which fits easily in a long.
     */
    private static final long ONE_YEAR_IN_MILLIS = 1000L * 60L * 60L * 24L * 365L;
    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    private static final String ENCRYPTION_ALGORITHM_RSA_ECB = "RSA/ECB/PKCS1Padding";
    /**
     * Only encryptString names this provider; decryptString leaves the choice of Cipher provider
     * to the platform.
     */
    private static final String ENCRYPTION_PROVIDER = "AndroidOpenSSL";

    /**
     * Saved by setFakeEnglishLocale and restored by setDefaultLocale. It is only set on API 23 and
     * below.
     */
    private Locale defaultLocale;
    /**
     * Loaded on first use by getKeyStore and reused afterwards.
     */
    private KeyStore mKeyStore;

    /**
     * Creates a key with the given alias if required.
     *
     * @param alias
     * @param context
     * @throws SecurityException
     */
    EncryptionUtils(final String alias, final Context context) throws SecurityException {
        // When the first attempt fails inside key creation, handleException has already deleted
        // the alias, so the retry generates a new pair from scratch. A second failure goes to
        // handleException, which throws SecurityException out of the constructor.
        try {
            createKey(alias, context);
        } catch (SecurityException ex) {

            try {
                createKey(alias, context);
            } catch (SecurityException ex1) {
                handleException(ex1, alias);
                LOGGER.error("Key store initialize failed: ", ex);
            }
        }
    }


    /**
     * Creates a new key - delegates to Marshmallow or older implementation.
     *
     * @param alias   Key.
     * @param context Context.
     */
    private void createKey(final String alias, final Context context) throws SecurityException {
        // Below JELLY_BEAN_MR2 (API 18), no key is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            createKeyIfRequired(alias, context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createKeyIfRequiredPreMarshmallow(alias, context);
        }
    }

    /**
     * Change locale.
     *
     * @param newLocale
     */
    @TargetApi(23)
    private void setLocale(final Locale newLocale, final Context context) {
        // Changes the process-wide default locale and the resource configuration, so other code
        // reading either one sees the new locale until it is restored. On later versions this does
        // nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Locale.setDefault(newLocale);
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.locale = newLocale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * Remembers the current locale and forces the English locale.
     *
     * @param context
     */
    @TargetApi(23)
    private void setFakeEnglishLocale(final Context context) {
        // Always paired with setDefaultLocale around key generation, with the restore in a finally
        // block; the restore depends on the value saved here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            defaultLocale = Locale.getDefault();
            setLocale(Locale.ENGLISH, context);
        }
    }

    /**
     * Restores the locale remembered by setFakeEnglishLocale.
     *
     * @param context
     */
    @TargetApi(23)
    private void setDefaultLocale(final Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            setLocale(defaultLocale, context);
        }
    }

    /**
     * Gets the Android Keystore.
     *
     * @return the key store
     * @throws SecurityException the security exception
     */
    private synchronized KeyStore getKeyStore() throws SecurityException {
        // Lazy initialisation under the instance lock. load(null) opens the Android Keystore,
        // which reads no stream. Checked failures are wrapped in SecurityException.
        if (mKeyStore == null) {
            try {
                mKeyStore = KeyStore.getInstance(KEYSTORE_NAME);
                mKeyStore.load(null);
            } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException ex) {
                throw new SecurityException(ex);
            }

        }
        return mKeyStore;
    }

    /**
     * Encrypt string.
     *
     * @param value the input value.
     * @param alias the keyalias.
     * @return the string base64 encoded.
     */
    String encryptString(final String value, final String alias) throws SecurityException {

        // Empty or null input throws and leaves the key under this alias in place.
        if (value == null || value.isEmpty() || alias == null || alias.isEmpty()) {
            throw new SecurityException(new IOException("encrypt failed, empty input"));
        }

        String encrypted = null;
        try {
            KeyStore keyStore = getKeyStore();
            // getEntry returns null for an unknown alias. handleException then throws, so the
            // certificate lookup below is not reached. The outer catch receives that
            // SecurityException and passes it to handleException again, so the caller gets it
            // wrapped a second time. An entry that is not a private key entry fails the cast and
            // ends the same way.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
                    alias, null);

            if (privateKeyEntry == null) {
                handleException(new IOException("privateKeyEntry null"), alias);
            }
            Certificate certificate = privateKeyEntry.getCertificate();
            RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();
            // The public key is rebuilt from its X.509 encoding by a KeyFactory for the key's own
            // algorithm, RSA here.
            PublicKey rsa = KeyFactory.getInstance(publicKey.getAlgorithm()).generatePublic(
                    new X509EncodedKeySpec(publicKey.getEncoded()));

            // PKCS#1 v1.5 padding limits the plaintext to the key's modulus size minus 11 bytes.
            Cipher inputCipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_RSA_ECB, ENCRYPTION_PROVIDER);
            inputCipher.init(Cipher.ENCRYPT_MODE, rsa);

            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputBuffer, inputCipher);
            cipherOutputStream.write(value.getBytes(UTF8));

            try {
                // close() runs the final cipher step, so the ciphertext is complete only after it.
                // A failure here is logged and rethrown.
                cipherOutputStream.close();
            } catch (IOException ex) {
                LOGGER.error("Close cipherOutputStream failed: ", ex);
                throw ex;
            }

            byte[] vals = outputBuffer.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, and decryptString decodes it with the
            // same flag.
            encrypted = Base64.encodeToString(vals, Base64.NO_WRAP);
        } catch (Exception e) {
            // A failure at any step deletes the alias through handleException and throws. So a
            // normal return always carries a non-null Base64 string.
            handleException(e, alias);
        }
        return encrypted;
    }

    /**
     * Decrypt the given base64 string with given alias.
     *
     * @param cipherText the encrypted base64 encoded string
     * @param alias      the keyalias
     * @return the string
     */
    String decryptString(final String cipherText, final String alias) throws SecurityException {

        // Null input returns null without touching the keystore, whereas encryptString throws on
        // null or empty input.
        if (cipherText == null || alias == null) {
            return null;
        }
        String decrypted = null;
        try {
            KeyStore ks = getKeyStore();

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(
                    alias, null);

            if (privateKeyEntry == null) {
                handleException(new IOException("privateKeyEntry null"), alias);
            }
            // No provider is named here, unlike encryptString. The transformation matches the
            // PKCS1 padding the key pair was generated with.
            Cipher output = Cipher.getInstance(ENCRYPTION_ALGORITHM_RSA_ECB);
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new BufferedInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.NO_WRAP))), output);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads the plaintext one byte at a time into a list of boxed bytes, then copies the
            // list into an array for UTF-8 decoding. read returns -1 once the output of the final
            // cipher step has been consumed.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }


            decrypted = new String(bytes, 0, bytes.length, UTF8);
            // A failure to close is only logged, because decrypted has already been set.
            try {
                cipherInputStream.close();
            } catch (IOException ex) {
                LOGGER.error("Close cipherInputStream failed: ", ex);
            }
        } catch (Exception ex) {
            // Failures delete the alias through handleException, as in encryptString.
            handleException(ex, alias);
        }
        return decrypted;
    }


    /**
     * Creates the key if required, using the pre Marshmallow API.
     *
     * @param alias   Key.
     * @param context Context.
     * @return always true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean createKeyIfRequiredPreMarshmallow(final String alias,
                                                      final Context context) {
        // The English locale holds for the whole of key generation and is restored in the finally
        // block, even when handleException throws.
        setFakeEnglishLocale(context);

        try {
            boolean shouldCreateKey = true;

            // The key counts as present only when the alias exists and still yields an entry.
            // Otherwise a new pair is generated under the same alias.
            if (getKeyStore().containsAlias(alias)
                    && getKeyStore().getEntry(alias, null) != null) {
                shouldCreateKey = false;
            }

            if (shouldCreateKey) {
                LOGGER.info("create Keystore key");
                long now = System.currentTimeMillis();
                Date today = new Date(now);
                // Certificate validity starts now and runs for 100 of the 365-day years.
                Date newYear = new Date(now + (100 * ONE_YEAR_IN_MILLIS));
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                        context).setAlias(alias)
                        .setSubject(
                                new X500Principal("CN=SwissPass, O=SBB, C=Switzerland"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(today).setEndDate(newYear).build();
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA",
                        "AndroidKeyStore");
                gen.initialize(spec);
                gen.generateKeyPair();

            }
        } catch (SecurityException
                | NoSuchProviderException
                | ProviderException
                | NoSuchAlgorithmException
                | KeyStoreException
                | IllegalStateException
                | InvalidAlgorithmParameterException
                | UnrecoverableEntryException
                | UnsupportedOperationException
                | NullPointerException ex) {
            // Deletes the alias and throws; the finally block still restores the locale.
            handleException(ex, alias);
        } finally {
            setDefaultLocale(context);
        }
        return true;
    }

    /**
     * Creates the key if required, using the Marshmallow API.
     *
     * @param alias   Key.
     * @param context Context.
     * @return always true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean createKeyIfRequired(final String alias,
                                        final Context context) {
        setFakeEnglishLocale(context);

        try {
            boolean shouldCreateKey = true;

            if (getKeyStore().containsAlias(alias)
                    && getKeyStore().getEntry(alias, null) != null) {
                shouldCreateKey = false;
            }

            if (shouldCreateKey) {
                LOGGER.info("create Keystore key");
                long now = System.currentTimeMillis();
                Date today = new Date(now);
                Date newYear = new Date(now + (100 * ONE_YEAR_IN_MILLIS));
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                // Grants both encrypt and decrypt and allows only PKCS1 encryption padding,
                // matching the transformation that decryptString uses with the private key.
                kpg.initialize(new KeyGenParameterSpec.Builder(
                        alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(
                                new X500Principal("CN=SwissPass, O=SBB, C=Switzerland"))
                        .setCertificateNotBefore(today).setCertificateNotAfter(newYear)
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
                kpg.generateKeyPair();
            }
        } catch (SecurityException
                | NoSuchProviderException
                | ProviderException
                | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | KeyStoreException
                | IllegalStateException
                | UnrecoverableEntryException
                | UnsupportedOperationException
                | NullPointerException ex) {
            handleException(ex, alias);
        } finally {
            setDefaultLocale(context);
        }
        return true;
    }

    /**
     * Logs exception, removes potential faulty key and throws SecurityException.
     *
     * @param ex
     * @param alias
     * @throws SecurityException
     */
    private void handleException(final Exception ex, final String alias) throws SecurityException {

        // Always ends by throwing SecurityException wrapping ex. Deleting the alias first means
        // the next createKey call generates a fresh pair. A KeyStoreException during deletion is
        // only logged, and the key stays in place.
        LOGGER.error("Keystore operation failed: ", ex);
        // A null alias skips deletion but still throws.
        if (alias != null) {
            try {
                if (getKeyStore().containsAlias(alias)) {
                    LOGGER.info("KeyStore delete Alias '{}'.", alias);
                    getKeyStore().deleteEntry(alias);
                }
            } catch (final KeyStoreException e) {
                LOGGER.info("exception while deleting KeyStore: Alias '{}'.", alias);
            }
        }
        throw new SecurityException(ex);
    }
}
