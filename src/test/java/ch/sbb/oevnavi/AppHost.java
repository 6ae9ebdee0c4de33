package ch.sbb.oevnavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.calterix.com.library.locator.LocatorTesting;
import android.content.Context;
import android.content.Intent;

import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppDataLoadTestSupport;
import ch.sbb.oevnavi.intro.StartupChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.BundleServices;
import stubs.RealtimeService;
import stubs.RegionServices;
import stubs.TilesService;

/**
 * Plays the Android host's part in the tests and the start: launches the app with its launcher
 * intent, and launches the screens that the app asks to start, in turn.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * Forgets what a device process would not keep from one run to the next: the locator's
     * engine and the onboarding flag's cache.
     */
    public static void reset() throws Exception {
        LocatorTesting.reset();
        StartupChecker.isFirstStart = null;
    }

    /**
     * Starts the stand-ins (tiles; the locator's beacon regions, bundles and realtime positions) and
     * the launcher activity, and waits until the data is loaded.
     */
    public static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The same with another intent that the manifest routes to the launcher activity (a link). */
    public static MainActivity start(Intent launch) throws Exception {
        TilesService.start();
        RegionServices.start();
        BundleServices.start();
        RealtimeService.start();
        Context context = RuntimeEnvironment.getApplication();
        // a later start is a new process: it has no data until it has loaded them
        AppData.setInstance(context, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppDataLoadTestSupport.idleUntil(() -> AppData.getInstance(context) != null);
        return main;
    }

    /** The intent that the app started last, or null; it is taken off the host's list. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** All intents that the app started and no one launched yet, in the order it started them. */
    public static List<Intent> startedIntents() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent = nextIntent(); intent != null; intent = nextIntent()) {
            intents.add(0, intent);
        }
        return intents;
    }

    /** Launches the screen the app started last; it must be one of the app's own. */
    public static Activity next() throws Exception {
        return launch(nextIntent());
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
