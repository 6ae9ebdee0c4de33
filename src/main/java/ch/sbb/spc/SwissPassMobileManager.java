/*
 * Singleton that activates a phone as a SwissPass Mobile carrier and turns the stored card data
 * into a signed QR code. init must run first: it keeps the application context and builds the
 * SwissPassMobileStore that holds the virtual card id, carrier id, security element and terms
 * (AGB) flag, which the other methods read and write. Each server call is built as an OkHttp
 * request on the caller's thread and executed by one of the AsyncTask subclasses, whose
 * onPostExecute passes the result to a RequestListener. Activation is gated by terms acceptance
 * and a Google Play security-provider update. When either of these needs an activity, the listener
 * is held in a field until setAGBAccepted or googlePlayServiceDialogClosed answers it.
 */
package ch.sbb.spc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwissPassMobileManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileManager.class);
    /**
     * Shared Gson instance that the background tasks use to parse JSON response bodies into card
     * id, security element and replace-client objects.
     */
    private static final Gson gson = new Gson();

    /**
     * Minimum side in pixels requested for the QR bitmap; renderAndScaleToBitMatrix grows the
     * canvas only if the module matrix is larger than this.
     */
    private static final int BITMAP_SIZE = 200;
    /**
     * Charset hint for the ZXing encoder; the payload is Base64 text, which this charset encodes
     * as one byte per character.
     */
    private static final String QRCODE_TEXT_FORMAT = "ISO-8859-1";
    /**
     * Indices into the {left, top, width, height} array returned by
     * BitMatrix.getEnclosingRectangle.
     */
    private static final int BITMAP_MATRIX_INDEX_WIDTH = 2;
    private static final int BITMAP_MATRIX_INDEX_HEIGHT = 3;

    private static final String CLIENT_ID = "client_id";
    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer";

    private static final String CARRIER_ID = "carrierId";
    private static final String DEVICE_NAME = "deviceName";
    private static final String APP_NAME = "appName";
    private static final String PHOTO_ID = "photoId";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, the maximum age of a stored security element before
     * isSecurityElementUpdateNeeded reports true.
     */
    private static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    /**
     * Secure settings key that getDeviceName reads to append a user-chosen device name.
     */
    private static final String BLUETOOTH_NAME = "bluetooth_name";

    /**
     * Eager singleton; init stores only the application context in it, which is why the
     * static-context lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static final SwissPassMobileManager instance = new SwissPassMobileManager();

    private Context context;
    private SwissPassMobileStore store;

    /**
     * Listener of an activate call parked while the Google Play Services activity is shown;
     * googlePlayServiceDialogClosed answers it once and clears it.
     */
    private RequestListener<Response> registerListener;

    private SwissPassMobileManager() {
    }

    public static SwissPassMobileManager getInstance() {
        return instance;
    }

    /**
     * Calling init again replaces the store with a new one for the given client id. Note that the
     * store receives the context as passed in, not the application context.
     */
    public void init(Context context, Settings settings) {
        this.context = context.getApplicationContext();
        this.store = new SwissPassMobileStore(context, settings.getClientId());
    }

    /**
     * True only when a non-empty virtual card id is stored and a security element can be loaded,
     * so it is false before init and before a successful activation.
     */
    public boolean isSwissPassMobileAvailable() {
        return virtualCardExists() && getSecurityElement() != null;
    }

    /**
     * Looks up this app's own label for the activation request, falling back to "Unknown" when the
     * package lookup fails.
     */
    private String getApplicationName() {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("getApplicationName failed", e);
        }
        String application = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
        LOGGER.info("application: " + application);
        return application;
    }

    /**
     * Builds "<manufacturer> <model> <release>", adding " (<name>)" only when the bluetooth_name
     * setting is non-empty. The string is sent as deviceName on activation.
     */
    private String getDeviceName() {
        String device = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
        //user visible device name, if one is set
        String userDeviceName = android.provider.Settings.Secure.getString(context.getContentResolver(), BLUETOOTH_NAME);
        if (!TextUtils.isEmpty(userDeviceName)) {
            device += " (" + userDeviceName + ")";
        }
        LOGGER.info("device: " + device);
        return device;
    }

    private void setSwissPassMobileVirtualCardId(SwissPassMobileVirtualCardId swissPassMobileVirtualCardId) {
        store.storeVirtualCardId(swissPassMobileVirtualCardId);
    }

    private SwissPassMobileVirtualCardId getSwissPassMobileVirtualCardId() {
        return store.loadVirtualCardId();
    }

    /**
     * Single clock source for the QR timestamp, the security element timestamp and both freshness
     * checks.
     */
    private long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private SwissPassMobileCarrierId getSwissPassMobileCarrierId() {
        return store.loadCarrierId();
    }

    /**
     * The carrier id is a random UUID string. activate sends it to the server, and getQRCodeString
     * later uses its bytes as the HMAC key.
     */
    private SwissPassMobileCarrierId createNewSwissPassMobileCarrierId() {
        return new SwissPassMobileCarrierId(UUID.randomUUID().toString());
    }

    private void storeSwissPassMobileCarrierId(SwissPassMobileCarrierId swissPassMobileCarrierId) {
        store.storeCarrierId(swissPassMobileCarrierId);
    }

    /**
     * Returns null when there is no virtual card id or security element (the payload string is
     * then empty) or when ZXing cannot encode. Otherwise it encodes with error correction level M
     * and renders into a canvas of at least 200 x 200 pixels.
     */
    public Bitmap getQRCode() {
        String qrCodeString = getQRCodeString(getSwissPassMobileVirtualCardId(),
                getSwissPassMobileCarrierId(), getSecurityElement(), getCurrentTimeMillis());

        // Create the QR code Bitmap
        if (!StringUtils.isEmpty(qrCodeString)) {
            try {
                // Capacity 1 because only the charset hint is set.
                Map<EncodeHintType, Object> hintMap = new HashMap<>(1);
                hintMap.put(EncodeHintType.CHARACTER_SET, QRCODE_TEXT_FORMAT);
                QRCode qrCode = Encoder.encode(qrCodeString, ErrorCorrectionLevel.M, hintMap);
                return createBitMap(qrCode, BITMAP_SIZE, BITMAP_SIZE);

            } catch (WriterException e) {
                LOGGER.error("Failed to create Bitmap", e);
            }
        }
        return null;
    }

    private Bitmap createBitMap(QRCode qrCodeCandidate, int width, int height) {
        return cutAndConvertToBitmap(renderAndScaleToBitMatrix(qrCodeCandidate, width, height));
    }

    /**
     * Reading starts at the origin because renderAndScaleToBitMatrix draws modules from (0,0).
     * Taking width and height from the enclosing rectangle crops the blank strip left on the right
     * and bottom. For example, 33 modules at multiple 6 fill 198 of 200 pixels, so the bitmap
     * comes out as 198 x 198.
     */
    private Bitmap cutAndConvertToBitmap(BitMatrix qrCodeBitMatrix) {
        int[] enclosingRectangle = qrCodeBitMatrix.getEnclosingRectangle();
        int width = enclosingRectangle[BITMAP_MATRIX_INDEX_WIDTH];
        int height = enclosingRectangle[BITMAP_MATRIX_INDEX_HEIGHT];
        int[] pix = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Opaque black for set bits and opaque white otherwise, in ARGB_8888 layout.
                pix[offset + x] = qrCodeBitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pix, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Scales by a whole-number factor only: each module becomes a multiple x multiple square with
     * no quiet zone added. Since the output is at least as large as the matrix, multiple is at
     * least 1. For example, 29 modules in 200 pixels gives multiple 6 and a drawn area of 174
     * pixels.
     */
    private static BitMatrix renderAndScaleToBitMatrix(QRCode code, int width, int height) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth;
        int qrHeight = inputHeight;
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // The smaller factor of the two axes keeps the squares inside the canvas in both
        // directions.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int y = 0;
        for (int inputY = 0, outputY = y; inputY < qrHeight; inputY += 1, outputY += multiple) {
            for (int inputX = 0, outputX = 0; inputX < qrWidth; inputX += 1, outputX += multiple) {
                // In ZXing's ByteMatrix a value of 1 marks a dark module; other values leave the
                // region unset.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Payload layout: one version byte, the virtual card id bytes in the platform default charset,
     * an 8-byte big-endian timestamp, and the Base64-decoded token. An HMAC-SHA1 of all of that is
     * appended, keyed with the carrier id bytes. The whole is Base64-encoded without line breaks.
     * Returns "" when the element or card id is missing or a concatenation throws.
     */
    private String getQRCodeString(SwissPassMobileVirtualCardId virtualCardId,
                                   SwissPassMobileCarrierId swissPassMobileCarrierId,
                                   SwissPassMobileSecurityElement securityElement, long currentTimeMillis) {
        if (securityElement == null || virtualCardId == null) {
            return "";
        }
        try {
            //Business rules
            byte[] versionNumberBytes = new byte[]{1};

            //step 1: version, virtual card id, timestamp and token
            byte[] qrCodeCandidateBytes = concatenateBytes(versionNumberBytes, virtualCardId.getId().getBytes(), longToBytes(currentTimeMillis), Base64.decode(securityElement.getToken().getBytes("UTF-8"), Base64.DEFAULT));

            //step 2: HMAC over step 1, keyed with the carrier id
            byte[] hashBytes = calculateRFC2104HMAC(qrCodeCandidateBytes, swissPassMobileCarrierId.getId().getBytes());

            //step 3: append the HMAC
            return Base64.encodeToString(concatenateBytes(qrCodeCandidateBytes, hashBytes), Base64.NO_WRAP);

        } catch (IOException e) {
            LOGGER.error("getQRCodeString failed", e);
        }
        return "";
    }

    /**
     * ByteBuffer is big-endian by default, so 1L becomes seven zero bytes followed by 0x01.
     */
    private static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Arrays are written in argument order. ByteArrayOutputStream.write(byte[]) only declares
     * IOException, which is why callers catch it.
     */
    private static byte[] concatenateBytes(byte[]... byteArray) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (byte[] bytes : byteArray) {
            outputStream.write(bytes);
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns the 20-byte HMAC-SHA1 of value, or null when the algorithm is unavailable or the key
     * is rejected; both cases are logged.
     */
    private byte[] calculateRFC2104HMAC(byte[] value, byte[] key) {
        byte[] result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            result = mac.doFinal(value);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LOGGER.error("calculateRFC2104HMAC failed", e);
        }
        return result;
    }


    /**
     * Package-visible for tests; GetSecurityElementTask also persists downloaded elements through
     * it.
     */
    @VisibleForTesting
    void saveSecurityElement(SwissPassMobileSecurityElement security) {
        store.storeSecurityElement(security);
    }

    public SwissPassMobileSecurityElement getSecurityElement() {
        return store.loadSecurityElement();
    }

    /**
     * Empty or null input fails early. Otherwise OkHttp's HttpUrl.parse returns null for anything
     * that is not a well-formed http or https URL, for example a string without a scheme.
     */
    private boolean isValidUrl(String baseurl) {
        if (StringUtils.isEmpty(baseurl)) {
            LOGGER.error("SwissPassMobile isValidUrl false");
            return false;
        }
        HttpUrl url = HttpUrl.parse(baseurl);
        return url != null;
    }

    /**
     * Caller of showAGBIfNeeded waiting for the terms activity; setAGBAccepted answers it and
     * clears it.
     */
    private RequestListener<Response> agbListener;

    /**
     * If the terms were already accepted, it answers success at once. Otherwise it launches the
     * terms activity with the URL as an extra, and the answer comes later via setAGBAccepted.
     * FLAG_ACTIVITY_NEW_TASK is required because the context is the application context. A second
     * call before the answer replaces the first listener.
     */
    public void showAGBIfNeeded(RequestListener<Response> listener, String baseurl) {
        LOGGER.info("show AGB");
        if(store.isAGBAccepted()) {
            listener.onResult(new Response());
        } else {
            agbListener = listener;
            Intent intent = new Intent(context, SwissPassMobileAGBActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_AGB_URL", baseurl);
            context.startActivity(intent);
        }
    }

    /**
     * Reports cancellation to the parked activate listener, then clears it so the same listener is
     * not answered twice.
     */
    public void googlePlayServiceDialogClosed() {
        LOGGER.info("Google Play Service Dialog closed");
        if(registerListener != null) {
            registerListener.onResult(new Response(RequestListener.SPC_ERROR_CANCELLED, "Latest Google Play Service is needed to activate"));
        }
        registerListener = null;
    }

    /**
     * Checks run in order and stop at the first hit: already available (success), invalid base
     * URL, terms not accepted, security provider update. Only then is a new carrier id created and
     * stored, before the request is sent. A failed request therefore still replaces any previously
     * stored carrier id.
     */
    public void activate(Settings settings, String regToken, RequestListener<Response> listener) {
        LOGGER.info("activate SwissPassmobile");
        if(isSwissPassMobileAvailable()) {
            listener.onResult(new Response()); //already active, do nothing
            return;
        }

        if (!isValidUrl(settings.getSwissPassMobileBaseUrl())) {
            listener.onResult(new Response(RequestListener.SPC_ERROR_IO, "Invalid url"));
            return;
        }

        if (!isAGBAccepted()) {
            listener.onResult(new Response(RequestListener.SPC_ERROR_TERMS_NOT_ACCEPTED, "AGB was not accepted"));
            return;
        }

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Emulators skip the provider update. On a device, a failed update parks the listener and
        // opens the Play Services activity, and the call ends without a result until
        // googlePlayServiceDialogClosed runs.
        if(!DeviceTools.isRunningInEmulator() && !updateAndroidSecurityProvider()) {
            registerListener = listener;
            showGooglePlayServiceDialog();
            return;
        }

        SwissPassMobileCarrierId swissPassMobileCarrierId = createNewSwissPassMobileCarrierId();
        storeSwissPassMobileCarrierId(swissPassMobileCarrierId);
        // JSON body with carrierId, deviceName and appName keys.
        Map<String, String> swissPassMobileClient = new HashMap<>();
        swissPassMobileClient.put(CARRIER_ID, swissPassMobileCarrierId.getId());
        swissPassMobileClient.put(DEVICE_NAME, getDeviceName());
        swissPassMobileClient.put(APP_NAME, getApplicationName());
        JSONObject clientJson = new JSONObject(swissPassMobileClient);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; Charset=UTF-8"), clientJson.toString());

        // POST to the base URL, authorized with the registration token as a Bearer token and
        // identified by the client_id header.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(settings.getSwissPassMobileBaseUrl())
                .addHeader(AUTHORIZATION, BEARER + " " + regToken)
                .addHeader("Content-Type", "text/json; Charset=UTF-8")
                .addHeader(CLIENT_ID, settings.getClientId())
                .post(body)
                .build();

        ActivateClientTask activateClientTask = new ActivateClientTask(listener);
        activateClientTask.execute(request);
    }

    /**
     * True when ProviderInstaller finishes without throwing; false when Play Services is
     * repairable-missing or unavailable, both of which are logged.
     */
    private boolean updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(context);
            return true;
        } catch (GooglePlayServicesRepairableException e) {
            LOGGER.error("Update Android Security Provider repair failed: " + e.getMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            LOGGER.error("Update Android Security Provider not available: " + e.getMessage());
        }

        return false;
    }

    /**
     * Clearing AGB first also answers any pending showAGBIfNeeded listener with
     * terms-not-accepted. removeVirtualCard chooses between deleting the local data and only
     * inactivating it. The listener may be null, as GetSecurityElementTask passes it.
     */
    public void deactivate(Settings settings, String regToken, boolean removeVirtualCard, final RequestListener<Response> listener) {
        LOGGER.info("deactivate SwissPassmobile");
        setAGBAccepted(false);

        //without a virtual card or token we can directly deactivate locally
        if (!virtualCardExists() || StringUtils.isEmpty(regToken)) {
            if (removeVirtualCard) {
                store.deleteSwissPassMobile();
            } else {
                store.inactivateSwissPassMobile();
            }
            if (listener != null) {
                listener.onResult(new Response());
            }
            return;
        }

        if (!isValidUrl(settings.getSwissPassMobileBaseUrl())) {
            LOGGER.error("base url not valid, cannot deactivate");
            if (listener != null) {
                listener.onResult(new Response(RequestListener.SPC_ERROR_IO, "Invalid url"));
            }
            return;
        }

        // DELETE on <baseUrl>/<virtualCardId>.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(settings.getSwissPassMobileBaseUrl() + "/" + getSwissPassMobileVirtualCardId().getId());
        builder.addHeader(AUTHORIZATION, "Bearer " + regToken)
                .addHeader(CLIENT_ID, settings.getClientId());
        okhttp3.Request request = builder.delete()
                .build();

        InactivateClientTask inactivateClientTask = new InactivateClientTask(removeVirtualCard, listener);
        inactivateClientTask.execute(request);
    }


    /**
     * Fetches a new security element only when none is stored or the stored one is older than a
     * day; otherwise it answers success immediately. It fails early on an invalid URL or a missing
     * card id.
     */
    public void updateSecurityElement(Settings settings, String regToken, final RequestListener<Response> listener) {
        LOGGER.info("update security element");
        if (!isValidUrl(settings.getSwissPassMobileBaseUrl())) {
            listener.onResult(new Response(RequestListener.SPC_ERROR_IO, "Invalid url"));
            return;
        }
        if (getSwissPassMobileVirtualCardId() == null || StringUtils.isEmpty(getSwissPassMobileVirtualCardId().getId())) {
            listener.onResult(new Response(RequestListener.SPC_ERROR_IO, "Device is not registered to SwissPass Mobile"));
            return;
        }

        SwissPassMobileSecurityElement securityElementMetadata = getSecurityElement();

        if (securityElementMetadata == null || isSecurityElementUpdateNeeded()) {
            //the parameter photoId is mandatory along the url, "0" if no photo is known yet
            String photoId = "0";
            if (securityElementMetadata != null && securityElementMetadata.getPhoto() != null) {
                photoId = securityElementMetadata.getPhoto().getPhotoId();
            }

            // GET on <baseUrl>/<virtualCardId>/securityelement?photoId=<id>.
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(settings.getSwissPassMobileBaseUrl() + "/" + getSwissPassMobileVirtualCardId().getId() + "/securityelement?" + PHOTO_ID + "=" + photoId);
            builder.addHeader(AUTHORIZATION, BEARER + " " + regToken)
                    .addHeader(CLIENT_ID, settings.getClientId());
            okhttp3.Request request = builder.get()
                    .build();
            // The settings and token go along so the task can call deactivate when the server
            // rejects the card.
            GetSecurityElementTask getSecurityElementTask = new GetSecurityElementTask(settings, listener, regToken);
            getSecurityElementTask.execute(request);
        } else {
            listener.onResult(new Response()); //already up to date
        }
    }

    /**
     * A null store (init not yet called) reports false instead of throwing.
     */
    private boolean virtualCardExists() {
        LOGGER.info("check if virtualCard exists");
        if (store != null) {
            SwissPassMobileVirtualCardId vcardid = store.loadVirtualCardId();
            return vcardid != null && !StringUtils.isEmpty(vcardid.getId());
        }
        return false;
    }

    /**
     * A new client is built for each request, with 60-second read and write timeouts; the connect
     * timeout keeps the OkHttp default.
     */
    private OkHttpClient getHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * The base URL is not validated here. When no carrier id is given, a fresh UUID is used only
     * to build the URL and is not stored.
     */
    public void checkSwissPassMobileAccountStatus(Settings settings, String accessToken, SwissPassMobileCarrierId carrierId, RequestListener<SwissPassMobileAccountStatusResponse> listener) {
        LOGGER.info("checkSwissPassMobileAccountStatus");
        CheckSwissPassMobileAccountStatusTask checkSwissPassMobileAccountStatusTask = new CheckSwissPassMobileAccountStatusTask(listener);

        // In case we do not get a carrierId we create a new one
        if (carrierId == null) {
            carrierId = createNewSwissPassMobileCarrierId();
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(settings.getSwissPassMobileBaseUrl() + "/" + carrierId.getId() + "/checkswisspassmobilestatus");
        builder.addHeader(AUTHORIZATION, BEARER + " " + accessToken)
                .addHeader(CLIENT_ID, settings.getClientId());
        okhttp3.Request request = builder.get()
                .build();
        checkSwissPassMobileAccountStatusTask.execute(request);
    }


    /**
     * Uses the timestamp set when the element was downloaded. With timestamp T, the result is
     * false at exactly T + 86,400,000 ms, because the comparison is strict, and true one
     * millisecond later. A missing element also counts as needing an update.
     */
    public boolean isSecurityElementUpdateNeeded() {
        boolean isSecurityElementUpdateNeeded;
        SwissPassMobileSecurityElement securityElementMetadata = store.loadSecurityElementMetadata();
        if (securityElementMetadata == null || securityElementMetadata.getTimestamp() + DAY_IN_MILLIS < getCurrentTimeMillis()) {
            isSecurityElementUpdateNeeded = true;
            LOGGER.info("isSecurityElementUpdateNeeded true");
        } else {
            isSecurityElementUpdateNeeded = false;
            LOGGER.info("isSecurityElementUpdateNeeded false");
        }
        return isSecurityElementUpdateNeeded;
    }

    /**
     * False when there is no metadata. True only when the current time is strictly after the
     * element's token validity date.
     */
    public boolean isSecurityElementExpired() {
        boolean isSecurityElementExpired = false;
        SwissPassMobileSecurityElement securityElementMetadata = store.loadSecurityElementMetadata();
        Date currentTimeDate = new Date(getCurrentTimeMillis());
        if(securityElementMetadata != null && currentTimeDate.after(securityElementMetadata.getTokenValidity())) {
            isSecurityElementExpired = true;
            LOGGER.info("isSecurityElementExpired true");
        } else {
            isSecurityElementExpired = false;
            LOGGER.info("isSecurityElementExpired false");
        }
        return isSecurityElementExpired;
    }

    /**
     * Hands scheduling to SwissPassMobileUpdateDailyJob with the stored application context, so
     * init must have run.
     */
    public void startDailyUpdate(Settings settings) {
        SwissPassMobileUpdateDailyJob.start(settings, context);
    }

    public void stopDailyUpdate() {
        SwissPassMobileUpdateDailyJob.stop(context);
    }

    /**
     * Persists the flag first, then answers the pending showAGBIfNeeded listener with success or
     * terms-not-accepted and clears it. With no listener pending, only the flag changes.
     */
    public void setAGBAccepted(boolean acceptAGB) {
        store.setAGBAccepted(acceptAGB);
        if(agbListener != null) {
            if(acceptAGB) {
                agbListener.onResult(new Response());
            } else {
                agbListener.onResult(new Response(RequestListener.SPC_ERROR_TERMS_NOT_ACCEPTED, "AGB was not accepted"));
            }
        }
        agbListener = null;
    }

    public boolean isAGBAccepted() {
        return store.isAGBAccepted();
    }


    /**
     * Runs the activation POST off the main thread. A 200 response body is parsed as the virtual
     * card id and stored, which completes activation together with a later security element
     * download. 403, 404, 409 and 429 map to their own user messages, and any other code yields an
     * error carrying the code and HTTP message. IO or JSON failures return the exception message
     * only.
     */
    private class ActivateClientTask extends AsyncTask<okhttp3.Request, Void, Response> {
        private RequestListener<Response> listener;

        public ActivateClientTask(RequestListener<Response> listener) {
            this.listener = listener;
        }

        @Override
        protected Response doInBackground(okhttp3.Request... requests) {
            okhttp3.Request request = requests[0];
            try {
                OkHttpClient httpClient = getHttpClient();
                // try-with-resources closes the response and its body whichever branch returns.
                try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                LOGGER.info("Request activate mobile, response: {}", response.code());
                if (response.code() == 200) {
                    SwissPassMobileVirtualCardId virtualCardId = gson.fromJson(response.body().charStream(), SwissPassMobileVirtualCardId.class);
                    setSwissPassMobileVirtualCardId(virtualCardId);
                    return new Response();
                } else if (response.code() == 403) {
                    return new Response(RequestListener.SPC_ERROR_IO, response.code() + " " + response.message(), context.getResources().getString(R.string.error_spm_register_403));
                } else if (response.code() == 404) {
                    return new Response(RequestListener.SPC_ERROR_IO, response.code() + " " + response.message(), context.getResources().getString(R.string.error_spm_register_404));
                } else if (response.code() == 409) {
                    return new Response(RequestListener.SPC_ERROR_IO, response.code() + " " + response.message(), context.getResources().getString(R.string.error_spm_register_409));
                } else if (response.code() == 429) {
                    return new Response(RequestListener.SPC_ERROR_IO, response.code() + " " + response.message(), context.getResources().getString(R.string.error_spm_register_429));
                } else {
                    return new Response(RequestListener.SPC_ERROR_IO, response.code() + " " + response.message(), context.getResources().getString(R.string.error_spm_register_409));
                }
                }
            } catch (final IOException | JsonSyntaxException e) {
                LOGGER.error("Request activate mobile failed: ", e);
                return new Response(RequestListener.SPC_ERROR_IO, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Response result) {
            // onPostExecute runs on the main thread, so listeners are called there.
            listener.onResult(result);
        }
    }

    /**
     * Maps the status check to account states. 200 with a non-empty array means the activation
     * limit is reached, and an empty array or missing body means activation is possible. 403 maps
     * to blocked, 404 to no card and 429 to too many activations. 409, other codes and IO or JSON
     * failures become SPC_ERROR_IO responses.
     */
    private class CheckSwissPassMobileAccountStatusTask extends AsyncTask<okhttp3.Request, Void, SwissPassMobileAccountStatusResponse> {
        private RequestListener<SwissPassMobileAccountStatusResponse> listener;

        public CheckSwissPassMobileAccountStatusTask(RequestListener<SwissPassMobileAccountStatusResponse> listener) {
            this.listener = listener;
        }

        @Override
        protected SwissPassMobileAccountStatusResponse doInBackground(okhttp3.Request... requests) {
            okhttp3.Request request = requests[0];
            try {
                OkHttpClient httpClient = getHttpClient();
                try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                LOGGER.info("Got status check mobile response code + " + response.code());
                if (response.code() == 200) {
                    SwissPassMobileReplaceClient[] swissPassMobileReplaceClients = null;
                    // A missing body leaves the array null, which the next check treats like an
                    // empty list.
                    if (response.body() != null) {
                        swissPassMobileReplaceClients = gson.fromJson(response.body().charStream(), SwissPassMobileReplaceClient[].class);
                    }
                    if (swissPassMobileReplaceClients != null && swissPassMobileReplaceClients.length > 0) {
                        return new SwissPassMobileAccountStatusResponse(SwissPassMobileAccountStatus.ACTIVATION_LIMIT_REACHED);
                    } else {
                        return new SwissPassMobileAccountStatusResponse(SwissPassMobileAccountStatus.ACTIVATION_POSSIBLE);
                    }
                } else if (response.code() == 403) {
                    return new SwissPassMobileAccountStatusResponse(SwissPassMobileAccountStatus.ACCOUNT_BLOCKED);
                } else if (response.code() == 404) {
                    return new SwissPassMobileAccountStatusResponse(SwissPassMobileAccountStatus.NO_SWISSPASSCARD);
                } else if (response.code() == 409) {
                    return new SwissPassMobileAccountStatusResponse(RequestListener.SPC_ERROR_IO, "technical error, medium id already in use", context.getResources().getString(R.string.error_spm_register_409));
                } else if (response.code() == 429) {
                    return new SwissPassMobileAccountStatusResponse(SwissPassMobileAccountStatus.TOO_MANY_ACTIVATION);
                } else {
                    return new SwissPassMobileAccountStatusResponse(RequestListener.SPC_ERROR_IO, "http error " + Integer.toString(response.code()), context.getResources().getString(R.string.error_spm_register_409));
                }
                }
            } catch (final IOException | JsonSyntaxException e) {
                LOGGER.error("Request status check mobile failed: ", e);
                return new SwissPassMobileAccountStatusResponse(RequestListener.SPC_ERROR_IO, "error " + e.getMessage(), context.getResources().getString(R.string.error_spm_register_409));
            }
        }

        @Override
        protected void onPostExecute(SwissPassMobileAccountStatusResponse result) {
            listener.onResult(result);
        }
    }

    /**
     * The server result is only logged. The local cleanup in the finally block runs whatever the
     * server answers or throws, and the caller receives a success Response.
     */
    private class InactivateClientTask extends AsyncTask<okhttp3.Request, Void, Response> {
        private RequestListener<Response> listener;
        /**
         * Copied from removeVirtualCard: true deletes the local data, false only inactivates it.
         */
        private boolean deleteSPM = true;

        public InactivateClientTask(boolean removeVirtualCard, RequestListener<Response> listener) {
            this.listener = listener;
            this.deleteSPM = removeVirtualCard;
        }

        @Override
        protected Response doInBackground(okhttp3.Request... requests) {
            okhttp3.Request request = requests[0];
            try {
                OkHttpClient httpClient = getHttpClient();
                try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                if (response.code() == 200) {
                    LOGGER.info("Got deactivate mobile response");
                } else {
                    LOGGER.error("Request deactivate mobile failed: {}", response.code());
                }
                }
            } catch (final IOException | JsonSyntaxException e) {
                LOGGER.error("Request deactivate mobile failed: ", e);
            } finally {
                //in case of any exception clean up locally, there is nothing else to do from client site.
                if (deleteSPM) {
                    store.deleteSwissPassMobile();
                } else {
                    store.inactivateSwissPassMobile();
                }
                return new Response();
            }
        }

        @Override
        protected void onPostExecute(Response result) {
            // deactivate accepts a null listener, for example from GetSecurityElementTask.
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Downloads and stores the security element. On 403, 404, 409 or 429 it calls deactivate with
     * removeVirtualCard false and no listener, which marks the card inactive and clears the AGB
     * flag, then reports an error. Other codes and IO or JSON failures report an error without
     * deactivating.
     */
    private class GetSecurityElementTask extends AsyncTask<okhttp3.Request, Void, Response> {
        private RequestListener<Response> listener;
        private Settings settings;
        private String accessToken;

        public GetSecurityElementTask(Settings settings, RequestListener<Response> listener, String accessToken) {
            this.listener = listener;
            this.accessToken = accessToken;
            this.settings = settings;
        }

        @Override
        protected Response doInBackground(okhttp3.Request... requests) {
            okhttp3.Request request = requests[0];
            try {
                OkHttpClient httpClient = getHttpClient();
                try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                LOGGER.info("Got SecurityElement response code " + response.code());
                if (response.code() == 200) {
                    SwissPassMobileSecurityElement spmSecurityElement = gson.fromJson(response.body().charStream(), SwissPassMobileSecurityElement.class);
                    // The timestamp is the local download time, so the one-day window in
                    // isSecurityElementUpdateNeeded counts from this moment.
                    spmSecurityElement.setTimestamp(getCurrentTimeMillis());
                    saveSecurityElement(spmSecurityElement);
                    return new Response();
                } else if (response.code() == 403 || response.code() == 404 || response.code() == 409 || response.code() == 429) {
                    //TODO in case of 404 check if the reason is a changed virtual card id
                    deactivate(settings, accessToken, false, null);
                    return new Response(RequestListener.SPC_ERROR_IO, "SecurityElement update failed " + response.code(), context.getResources().getString(R.string.error_spm_update_invalid));
                } else {
                    return new Response(RequestListener.SPC_ERROR_IO, response.code() + " " + response.message(), context.getResources().getString(R.string.error_spm_update_invalid));
                }
                }
            } catch (final IOException | JsonSyntaxException e) {
                LOGGER.error("Request SecurityElement failed: ", e);
                return new Response(RequestListener.SPC_ERROR_IO, e.getMessage(), context.getResources().getString(R.string.error_spm_update_invalid));
            }
        }

        @Override
        protected void onPostExecute(Response result) {
            listener.onResult(result);
        }
    }

    /**
     * Opens CustomTabActivity with the Play Services install action and a random requestId.
     * FLAG_ACTIVITY_NEW_TASK is set because the context is the application context. Closing it is
     * expected to lead to googlePlayServiceDialogClosed.
     */
    private void showGooglePlayServiceDialog() {
        Intent intent = new Intent(context, CustomTabActivity.class);
        intent.setAction("GOOGLE_PLAY_SERVICE_INSTALL_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestId", UUID.randomUUID().toString());
        context.startActivity(intent);
    }
}
