package android.calterix.com.library;

import static org.junit.Assert.assertTrue;

import android.calterix.com.library.locator.LocatorTesting;
import android.calterix.com.library.mapbox.location_component.LocAwareLocationProvider;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper for the station map: waits for it, taps it and reads what it shows. */
public final class MapTesting {
    private MapTesting() {
    }

    /** Drops the map's location provider and the locator engine it started (process singletons). */
    public static void reset() throws Exception {
        LocatorTesting.reset();
        for (String name : new String[]{"ourInstance", "locationService"}) {
            Field field = LocAwareLocationProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (the style loads on a thread of its own). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Counted in steps, as Robolectric's clock stands still while nothing is scheduled.
        for (int waited = 0; !condition.call(); waited += 10) {
            assertTrue("timed out", waited < 15_000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The map of a view whose style has loaded. */
    public static MapboxMap ready(LocMapView view) throws Exception {
        waitFor(view::isRoutingInitialized);
        final MapboxMap[] found = new MapboxMap[1];
        ((MapView) view.findViewById(R.id.mapView)).getMapAsync(map -> found[0] = map);
        waitFor(() -> found[0] != null);
        return found[0];
    }

    public static List<String> levelButtons(View view) {
        LinearLayout levels = view.findViewById(R.id.level_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < levels.getChildCount(); i++) {
            texts.add(((Button) levels.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    public static void pressLevel(View view, String name) {
        LinearLayout levels = view.findViewById(R.id.level_layout);
        for (int i = 0; i < levels.getChildCount(); i++) {
            if (((Button) levels.getChildAt(i)).getText().toString().equals(name)) {
                levels.getChildAt(i).performClick();
            }
        }
    }

    /** The level value of a layer's filter. */
    public static int filterLevel(MapboxMap map, String layerId) {
        String filter = map.getStyle().getLayer(layerId).getFilter().toString();
        String after = filter.substring(filter.indexOf("\"level\"]") + 9);
        return (int) Float.parseFloat(after.substring(0, after.indexOf(']')));
    }

    /** A tap at a pixel of the view. */
    public static void tap(View view, PointF at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    /** A drag across the middle of the view. */
    public static void drag(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 3f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 80, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 80, y, 0));
    }
}
