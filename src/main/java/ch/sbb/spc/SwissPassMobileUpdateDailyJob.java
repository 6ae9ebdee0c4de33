/*
 * Refreshes the SwissPass Mobile security element in the background once a day. start serializes
 * the Settings to JSON in the job extras so that a run in a fresh process can rebuild them, then
 * schedules a daily job under the sync tag, which the job creator maps back to this class. Each
 * run passes its params to SwissPassMobileUpdater and turns the returned boolean into the daily
 * result.
 */
package ch.sbb.spc;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.UseUtilityClass")
class SwissPassMobileUpdateDailyJob extends DailyJob {
    public static final String SWISSPASS_MOBILE_SYNC = "swisspass_mobile_sync";
    private static final String SWISSPASS_DAILY_JOB = "swisspass_daily_job";
    private static final String SWISSPASS_JOBS_PREFS = "swisspass_jobs";
    private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileUpdateDailyJob.class);

    /**
     * In the job library, SUCCESS keeps the job scheduled for the next day and CANCEL ends the
     * daily schedule, so one failed update stops further runs until start is called again.
     */
    @Override
    @NonNull
    protected DailyJobResult onRunDailyJob(final Job.Params params) {
        LOGGER.info("onRunDailyJob");

        if (new SwissPassMobileUpdater().update(getContext(), params)) {
            LOGGER.info("DailyJob success");
            return DailyJobResult.SUCCESS;
        } else {
            LOGGER.info("DailyJob failed");
            return DailyJobResult.CANCEL;
        }
    }

    public static void start(final Settings settings, final Context context) {
        LOGGER.info("start daily update");
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SWISSPASS_JOBS_PREFS, Context.MODE_PRIVATE);

        final Gson gson = new Gson();
        final String json = gson.toJson(settings);

        final PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString(SwissPassMobileUpdater.SETTINGS_JSON, json);

        // The job runs only with a network connection. A retry waits ten minutes (10 * 60 * 1000
        // ms) and grows exponentially, and setUpdateCurrent replaces a pending job with the same
        // tag instead of adding one.
        final JobRequest.Builder builder = new JobRequest.Builder(SWISSPASS_MOBILE_SYNC)
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
            .setExtras(bundle)
            .setBackoffCriteria(10 * 60 * 1000L, JobRequest.BackoffPolicy.EXPONENTIAL)
            .setUpdateCurrent(true);

        // random offset of up to 6 hours, the window starts after 12 hours and lasts 5 hours
        final long offset = (long) (Math.random() * 6 * 60 * 60 * 1000);
        // Math.random() is below 1, so offset lies in [0, 6 h) and the window always ends before
        // 23 h; for example, an offset of 2 h gives a start of 50,400,000 ms (14 h) and an end of
        // 68,400,000 ms (19 h).
        final int jobId = DailyJob.schedule(builder, 12 * 60 * 60 * 1000 + offset, 17 * 60 * 60 * 1000 + offset);
        // The first run's id only; stop() cancels by the tag, as each run schedules the next anew.
        sharedPreferences.edit().putInt(SWISSPASS_DAILY_JOB, jobId).apply();
    }

    public static void stop(final Context context) {
        LOGGER.info("DailyJob stop");
        // Each run schedules the next one under a new id, so the daily job is cancelled by its tag.
        JobManager.instance().cancelAllForTag(SWISSPASS_MOBILE_SYNC);
    }
}
