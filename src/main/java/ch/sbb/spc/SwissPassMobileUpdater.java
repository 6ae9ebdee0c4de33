/*
 * Performs one security element refresh on a job thread and blocks until it finishes. It rebuilds
 * the Settings from the JSON in the job extras and initializes TaskManager if the process has not
 * done so. Unless the update is forced, it returns true early when no update is needed. Otherwise
 * it asks OAuthManager for a token, passes the token to
 * SwissPassMobileManager.updateSecurityElement, and waits on a latch that both outcomes release.
 */
package ch.sbb.spc;

import android.content.Context;

import com.evernote.android.job.Job;
import com.google.gson.Gson;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SwissPassMobileUpdater {

    public static final String SETTINGS_JSON = "settings_json";
    public static final String FORCE_UPDATE = "force_update";
    private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileUpdater.class);
    /**
     * This field is written by the callbacks and read by the waiting thread. Each job creates a
     * new updater, so it starts out false on every run.
     */
    private boolean updateDone;

    public boolean update(final Context context, final Job.Params params) {
        final String json = params.getExtras().getString(SETTINGS_JSON, "");
        final boolean forceUpdate = params.getExtras().getBoolean(FORCE_UPDATE, false);
        // Missing extras give the empty default, and Gson returns null for empty input, so such a
        // job ends with false.
        final Settings settings = new Gson().fromJson(json, Settings.class);

        if (settings == null) {
            LOGGER.error("onRunJob Settings null");
            return false;
        }

        if (!TaskManager.isInitialized()) {
            TaskManager.init(context.getApplicationContext(), settings);
        }

        if (!forceUpdate
            && !SwissPassMobileManager.getInstance().isSecurityElementUpdateNeeded()) {
            LOGGER.info("onRunJob SecurityElement update is not needed");
            return true;
        }

        // The latch is counted down once per run: on a token error, or on the security element
        // result after a token was obtained.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final RequestListener securityElementUpdateListener = new RequestListener<Response>() {
            @Override
            public void onResult(final Response response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    updateDone = true;
                    countDownLatch.countDown();
                } else {
                    updateDone = false;
                    countDownLatch.countDown();
                }
            }
        };

        final RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(final TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    SwissPassMobileManager.getInstance().updateSecurityElement(settings, response.getAccessToken(), securityElementUpdateListener);
                } else {
                    updateDone = false;
                    countDownLatch.countDown();
                }
            }
        };

        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            //ignore
        }

        LOGGER.info("update done " + updateDone);
        return updateDone;
    }
}
