/*
 * Runs the virtual card's life cycle against SignInHost: account status, activation with its daily
 * job, deactivation, logout, the card fragment with its QR code, and the daily renewal. setUp
 * signs in before each test. The helpers accountStatus and store read the service's status and the
 * card data kept on the device.
 */
package ch.sbb.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * The SwissPass Mobile (virtual card) jobs, from OAuthClient and SwissPassMobileFragment against
 * the sign-in stand-in (SignInHost).
 */
@RunWith(RobolectricTestRunner.class)
public class SwissPassMobileTest {
    private static final String DAILY = SwissPassMobileUpdateDailyJob.SWISSPASS_MOBILE_SYNC;
    private SignInHost host;
    private Client client;

    @Before
    public void setUp() throws Exception {
        host = new SignInHost();
        client = OAuthClient.getInstance();
        host.login();
    }

    /**
     * Requests the account status and blocks until it arrives.
     */
    private SwissPassMobileAccountStatus accountStatus() {
        SignInHost.Result<SwissPassMobileAccountStatusResponse> status = new SignInHost.Result<>();
        client.requestSwissPassMobileAccountStatus(status);
        return SignInHost.await(status).getSwissPassMobileAccountStatus();
    }

    /**
     * Opens the card store for the app and the host's client id.
     */
    private SwissPassMobileStore store() {
        return new SwissPassMobileStore(host.app, host.settings.getClientId());
    }

    @Test
    public void accountStatusOfAUserWithACardAllowsActivation() {
        assertEquals(SwissPassMobileAccountStatus.ACTIVATION_POSSIBLE, accountStatus());
    }

    @Test
    public void activationAfterTheTermsMakesTheCardAvailableAndSchedulesTheDailyUpdate() throws Exception {
        assertEquals(0, host.activate().getErrorCode());
        assertTrue(client.isSwissPassMobileAvailable());
        // Activation must schedule exactly one daily job and use up the activation, so the status
        // turns to ACTIVATION_LIMIT_REACHED.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(DAILY).size());
        assertEquals(SwissPassMobileAccountStatus.ACTIVATION_LIMIT_REACHED, accountStatus());
    }

    @Test
    public void deactivationAfterADailyRunRemovesTheCardAndItsDailyJobHereAndOnTheServer() throws Exception {
        host.activate();
        host.runJobs(DAILY); // each run schedules the next under a new id
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        // Deactivation must clear every request under the daily tag, including the one the run
        // rescheduled, and free the activation on the server.
        client.requestSwissPassMobileDeactivation(result);
        assertEquals(0, SignInHost.await(result).getErrorCode());
        assertFalse(client.isSwissPassMobileAvailable());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(DAILY).isEmpty());
        assertEquals(SwissPassMobileAccountStatus.ACTIVATION_POSSIBLE, accountStatus());
    }

    @Test
    public void logoutDeactivatesTheCard() throws Exception {
        host.activate();
        SignInHost.Result<Response> result = new SignInHost.Result<>();
        client.requestLogout(result);
        assertEquals(0, SignInHost.await(result).getErrorCode());
        assertFalse(client.isSwissPassMobileAvailable());
    }

    @Test
    public void cardFragmentShowsTheHolderAndAQrCodeOfTheCard() throws Exception {
        host.activate();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SwissPassMobileFragment()).commitNow();
        ImageView qrCode = activity.findViewById(R.id.qrcode);
        // Waits until the QR view has a drawable, then takes its bitmap.
        Bitmap bitmap = SignInHost.await(() -> qrCode.getDrawable() == null ? null
                : ((BitmapDrawable) qrCode.getDrawable()).getBitmap());

        assertEquals("Anna", ((TextView) activity.findViewById(R.id.firstname)).getText().toString());
        assertEquals("123-456-789", ((TextView) activity.findViewById(R.id.customerNumber)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.customerImage)).getDrawable());
        // The QR text is Base64. Decoded, byte 0 is 1, followed by the card id bytes, an 8-byte
        // big-endian time within a minute of now, and 68 more bytes that only count toward the
        // length. For a 10-byte id that gives 1+10+8+48+20 = 87 bytes.
        byte[] payload = Base64.decode(decodeQr(bitmap), Base64.DEFAULT);
        byte[] cardId = store().loadVirtualCardId().getId().getBytes();
        assertEquals(1, payload[0]);
        assertEquals(new String(cardId), new String(payload, 1, cardId.length));
        long time = ByteBuffer.wrap(payload, 1 + cardId.length, 8).getLong();
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60_000);
        assertEquals(1 + cardId.length + 8 + 48 + 20, payload.length);
    }

    @Test
    public void dailyJobRenewsASecurityElementOlderThanADay() throws Exception {
        host.activate();
        SwissPassMobileSecurityElement element = store().loadSecurityElement();
        // The timestamp is set 25 hours back, past one day.
        element.setTimestamp(System.currentTimeMillis() - 25 * 3600_000L);
        store().storeSecurityElement(element);

        assertEquals(Collections.singletonList(Job.Result.SUCCESS), host.runJobs(DAILY));
        SwissPassMobileSecurityElement renewed = store().loadSecurityElement();
        assertNotEquals(element.getToken(), renewed.getToken());
        // The old timestamp lies 25 hours back, so a renewed one more than 24 hours after it must
        // come from the job run just now.
        assertTrue(renewed.getTimestamp() > element.getTimestamp() + 24 * 3600_000L);
    }

    /**
     * Copies the pixels into ARGB ints, binarizes them and decodes with PURE_BARCODE, which fits a
     * rendered code with no rotation or noise.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
