/*
 * Checks that the manifest's launcher intent names MainActivity. It also checks that a start
 * through AppHost leaves that activity resumed, registered as MainActivity.getInstance() and
 * running under the GlobalData application.
 */
package ch.sbb.oevnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the locator's engine and the static onboarding flag, which would otherwise carry
        // into the next test.
        AppHost.reset();
    }

    @Test
    public void launcherIntentStartsMainActivityUnderGlobalData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Resolving the class from the intent's component makes a manifest change fail here,
        // before the start.
        assertEquals(MainActivity.class, launcher);

        Activity activity = AppHost.start(launch);

        assertSame(activity, MainActivity.getInstance());
        assertTrue(activity.getApplication() instanceof GlobalData);
        assertEquals(Stage.RESUMED,
                ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    }
}
