package ch.sbb.oevnavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.calterix.com.library.locator.LocatorTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.MapService;
import stubs.PingService;
import stubs.TimetableService;

/**
 * The app's start in its host (README: "Start the app"): starts the stand-ins (stubs/), binds the
 * locator's service as Robolectric binds services, launches the launcher activity with the
 * launcher intent, lets it load, prints a summary of the AppData
 * that the start loaded, then opens each screen the start opens (AppHost), draws it and lets it
 * settle until the images that it loads have arrived, prints its texts and writes a PNG of it to
 * target/screen-N-Name.png; target/screen.png is the screen on top at the end. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MapService.start();
        TimetableService.start();
        PingService.start();
        Context context = RuntimeEnvironment.getApplication();
        LocatorTesting.bindService();
        AppHost.start();
        settle();
        printAppData(AppData.getInstance(context));

        // The screens the start opens, in turn, as the Android host would open them.
        int n = 0;
        Activity top = null;
        for (List<Intent> started = AppHost.startedIntents(); !started.isEmpty(); started = AppHost.startedIntents()) {
            for (Intent next : started) {
                if (next.getComponent() == null) {
                    System.out.println("== Opens outside the app: " + next);
                    continue;
                }
                top = AppHost.launch(next);
                View root = top.getWindow().getDecorView();
                settleDrawn(root);
                System.out.println("== Screen: " + top.getClass().getName());
                printTexts(root);
                writePng(root, new File("target/screen-" + (++n) + "-" + top.getClass().getSimpleName() + ".png"));
            }
        }
        System.out.println("== On top: " + top.getClass().getName());
        writePng(top.getWindow().getDecorView(), new File("target/screen.png"));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws the screen (Ion fetches an ImageView's image once it is drawn) and lets it settle, drawing
     * it at each step, until the images that it loads have arrived and faded in: until its drawing has
     * not changed for 3 seconds since it last changed, 15 seconds at most.
     */
    private static void settleDrawn(View root) throws InterruptedException {
        Bitmap last = draw(root);
        for (int step = 0, still = 0; step < 150 && still < 30; step++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            Bitmap drawn = draw(root);
            still = drawn.sameAs(last) ? still + 1 : 0;
            last = drawn;
        }
    }

    private static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void writePng(View root, File png) throws Exception {
        Bitmap bitmap = draw(root);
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
