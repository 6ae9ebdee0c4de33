/*
 * Starts the app, launches the chooser from the first intent the start opened and drains the rest,
 * then taps single tiles of its rows with real touch events. The sample stations fill two rows,
 * Zurich HB and Bern, then Basel SBB and More stations, so each test reaches its tile by row and
 * side.
 */
package ch.sbb.oevnavi.chooselocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.station.LocationHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The station chooser: a tap on a station tile. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest {
    private Context context;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        context = RuntimeEnvironment.getApplication();
        AppHost.start();
        // startedIntents also drains the intro's intent, so AppHost.next and nextIntent in the
        // tests see only what the tap starts.
        Activity chooser = AppHost.launch(AppHost.startedIntents().get(0));
        list = chooser.findViewById(R.id.listLocations);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Taps the tile with the given image id in the given row, as a finger would. */
    private void tap(int row, int image) {
        // getView with no view to reuse inflates and binds a fresh row outside the list's window;
        // the touch goes straight to the tile.
        View tile = list.getAdapter().getView(row, null, list).findViewById(image);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart let the tile's own touch handling see a
        // tap, rather than calling its click listener directly.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void anActiveStationBecomesTheFavouriteAndOpensItsHome() throws Exception {
        // Row 0's right tile is Bern, whose location ID is 102000.
        tap(0, R.id.rightImage);

        AppLocation bern = AppData.getInstance(context).locationByLocationID.get("102000");
        assertSame(bern, AppLocation.getInstance(context));
        assertEquals("102000", context.getSharedPreferences("FAVORITE_LOCATION", 0).getString("LOCATIONID", null));
        Activity home = AppHost.next();
        assertEquals(LocationHomeActivity.class, home.getClass());
        TextView title = home.findViewById(R.id.labelTitleBarTitle);
        assertEquals("Bern", title.getText().toString());
        // A fresh, unlaunched ChooseLocationActivity reports the row height as half the display
        // width in pixels.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels / 2, new ChooseLocationActivity().getLocationRowHeight());
    }

    @Test
    public void aStationNotOpenYetOnlySaysSo() {
        // Row 1's left tile is Basel SBB, which the sample data do not open yet: the tap sets no
        // current location and starts no intent, and only a dialog appears.
        tap(1, R.id.leftImage);

        assertNull(AppLocation.getInstance(context));
        assertNull(AppHost.nextIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("This station is not available yet.", message.getText().toString());
    }

    @Test
    public void theMoreStationsTileOpensThePageOfStationsToCome() {
        // The More stations tile hands a web page to the system through ACTION_VIEW instead of
        // opening an app screen.
        tap(1, R.id.rightImage);

        Intent intent = AppHost.nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://pages.oevnavi.example/stations", intent.getDataString());
    }
}
