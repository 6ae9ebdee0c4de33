/*
 * Registers SwissPassMobileUpdateJobCreator when the job library asks for creators, so both job
 * tags resolve even in a process started only to run a job.
 */
package ch.sbb.spc;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

@SuppressWarnings("PMD.UseUtilityClass")
public final class SwissPassMobileUpdateJobInitializer extends JobCreator.AddJobCreatorReceiver {
    @Override
    protected void addJobCreator(@NonNull final Context context, @NonNull final JobManager manager) {
        manager.addJobCreator(new SwissPassMobileUpdateJobCreator());
    }
}
