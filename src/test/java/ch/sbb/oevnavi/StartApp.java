package ch.sbb.oevnavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;

import stubs.MapService;
import stubs.TilesService;

/**
 * The app's start in its host (README: "Start the app"): launches the launcher activity with the
 * launcher intent, lets it settle, prints the texts that the screen shows and writes a PNG of it
 * to target/screen.png. It first starts the tiles stand-in (stubs/), and prints a summary of the
 * AppData that the start loaded. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TilesService.start();
        MapService.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();

        printAppData(AppData.getInstance(context));
        Activity top = topActivity();
        View root = top.getWindow().getDecorView();
        System.out.println("== Screen: " + top.getClass().getName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Wrote " + png.getAbsolutePath());
    }

    private static void printAppData(AppData data) {
        if (data == null) {
            System.out.println("== AppData: not loaded");
            return;
        }
        System.out.println("== AppData: " + data.locations.size() + " stations, " + data.categories.size()
                + " categories, " + data.stringsByKey.size() + " strings");
        for (AppLocation location : data.locations) {
            System.out.println("   " + location.info.getProperty("NAME") + ": " + location.pois.size() + " POIs, "
                    + location.floors.size() + " floors, " + location.instPosts.size() + " news");
        }
    }

    private static Activity topActivity() {
        Collection<Activity> resumed =
                ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        return resumed.isEmpty() ? null : resumed.iterator().next();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
