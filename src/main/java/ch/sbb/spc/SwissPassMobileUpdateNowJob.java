/*
 * Runs a one-off SwissPass Mobile update as soon as possible. updateNow puts the Settings as JSON
 * and a force flag into the job extras and schedules a request under the update-now tag. When the
 * job runs, onRunJob hands the params to SwissPassMobileUpdater and maps its boolean to the job
 * result.
 */
package ch.sbb.spc;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.UseUtilityClass")
class SwissPassMobileUpdateNowJob extends Job {
    public static final String SWISSPASS_MOBILE_UPDATE_NOW = "swisspass_mobile_update_now";
    private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileUpdateNowJob.class);

    @Override
    @NonNull
    protected Job.Result onRunJob(final Job.Params params) {
        LOGGER.info("onRunUpdateNowJob");

        if (new SwissPassMobileUpdater().update(getContext(), params)) {
            LOGGER.info("onRunUpdateNowJob success");
            return Job.Result.SUCCESS;
        } else {
            LOGGER.info("onRunUpdateNowJob failed");
            // With FAILURE the library does not reschedule the job, and this request sets no
            // backoff.
            return Job.Result.FAILURE;
        }
    }

    public static void updateNow(final Settings settings, final boolean forceUpdate) {
        LOGGER.info("SwissPassMobile updateNow");

        final Gson gson = new Gson();
        final String json = gson.toJson(settings);

        final PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString(SwissPassMobileUpdater.SETTINGS_JSON, json);
        // When true, the updater skips its check of whether the security element needs an update
        // and always fetches it.
        bundle.putBoolean(SwissPassMobileUpdater.FORCE_UPDATE, forceUpdate);

        // Scheduling goes through the library's JobManager, which TaskManager.init creates, so
        // init must have run in this process first.
        createRequest(bundle).schedule();
    }

    private static JobRequest createRequest(final PersistableBundleCompat bundle) {
        return new JobRequest.Builder(SWISSPASS_MOBILE_UPDATE_NOW)
            .setExtras(bundle)
            .startNow()
            .build();
    }
}
