/*
 * Maps a tag to a new job for the job library: the daily sync tag gives
 * SwissPassMobileUpdateDailyJob and the update-now tag gives SwissPassMobileUpdateNowJob.
 */
package ch.sbb.spc;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SwissPassMobileUpdateJobCreator implements JobCreator {
    private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobileUpdateJobCreator.class);

    @Override
    public Job create(final String tag) {
        switch (tag) {
            case SwissPassMobileUpdateDailyJob.SWISSPASS_MOBILE_SYNC:
                LOGGER.info("SwissPassMobile create new sync Job");
                return new SwissPassMobileUpdateDailyJob();
            case SwissPassMobileUpdateNowJob.SWISSPASS_MOBILE_UPDATE_NOW:
                LOGGER.info("SwissPassMobile create new updateNow Job");
                return new SwissPassMobileUpdateNowJob();
            default:
                // Unknown tags give null, which leaves them to any other creator registered with
                // the library.
                return null;
        }
    }
}
