/*
 * Drives the station chooser's navigation drawer under Robolectric, and each screen its entries
 * open. Before each test the app host is reset and started, and the first intent it started is
 * launched as the chooser; the host is reset again afterwards so state does not carry over.
 * Helpers reach the ListView inside the drawer's HeaderListView, read the labels of entries that
 * carry an object, and tap an entry by label, returning the intent the tap started. The tests
 * cover the list of entries and their target screens, cache clearing, hiding of the debug entries,
 * a page's progress bar and the statistics switch.
 */
package ch.sbb.oevnavi.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.debug.DebugSettingsActivity;
import ch.sbb.oevnavi.intro.IntroActivity;
import ch.sbb.oevnavi.personalization.PersonalizationActivity;
import ch.sbb.oevnavi.privacy.DrawerWebViewProgressActivity;
import ch.sbb.oevnavi.privacy.DrawerWebViewProgressActivityFeedback;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import com.atinternet.tracker.ATInternet;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The chooser's drawer and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Context context;
    /**
     * The chooser is launched once in setUp. Each tap reads its drawer list afresh.
     */
    private Activity chooser;

    @Before
    public void setUp() throws Exception {
        // Resetting before the start means the intents recorded by an earlier test cannot shift
        // which intent sits at index 0.
        AppHost.reset();
        context = RuntimeEnvironment.getApplication();
        AppHost.start();
        // This relies on the chooser being the first activity the app's start launches.
        chooser = AppHost.launch(AppHost.startedIntents().get(0));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private static ListView drawerList(Activity activity) {
        ViewGroup host = activity.findViewById(R.id.listDrawer);
        // The drawer container's first child must be a HeaderListView, otherwise the cast throws
        // ClassCastException.
        return ((HeaderListView) host.getChildAt(0)).getmListView();
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (TableItem item : ((TableAdapter) list.getAdapter()).getItems()) {
            // Items whose obj is null are left out, so the expected label lists in the tests
            // contain only entries backed by an object.
            if (item.obj != null) {
                labels.add(item.getString(TableItemProperty.DrawerItem_Label));
            }
        }
        return labels;
    }

    /** Taps the entry with the given label; returns the intent it started, or null. */
    private Intent tap(String label) {
        ListView list = drawerList(chooser);
        List<TableItem> items = ((TableAdapter) list.getAdapter()).getItems();
        // Unlike labels, tap scans every adapter item, so the index i is the row's real adapter
        // position. It is passed as both position and id, with no row view.
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(items.get(i).getString(TableItemProperty.DrawerItem_Label))) {
                list.performItemClick(null, i, i);
                // Returns null when the click started no activity; the cache test relies on this.
                return AppHost.nextIntent();
            }
        }
        // A label that is not in the list fails the test instead of returning null, which would
        // look like "no screen started".
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        assertEquals("Version 1.0 (1)", ((TextView) chooser.findViewById(R.id.versionBottomDrawer)).getText().toString());
        assertEquals(List.of("Personalise", "More stations", "App intro", "Feedback", "Privacy", "Diagnosis", "Imprint",
                "Test-Einstellungen", "Clear Cache"), labels(drawerList(chooser)));

        // Each row holds the label, the activity class it must open, and the URL its web view must
        // have loaded, or null when the screen has no page to check. Clear Cache is not listed
        // because it opens no screen.
        Object[][] entries = {
                {"Personalise", PersonalizationActivity.class, null},
                {"More stations", DrawerWebViewProgressActivity.class, "https://pages.oevnavi.example/stations"},
                {"App intro", IntroActivity.class, null},
                {"Feedback", DrawerWebViewProgressActivityFeedback.class, "https://pages.oevnavi.example/feedback"},
                {"Privacy", DrawerWebViewProgressActivity.class, "https://pages.oevnavi.example/privacy"},
                {"Diagnosis", DrawerDiagnosisActivity.class, null},
                {"Imprint", DrawerWebViewProgressActivity.class, "https://pages.oevnavi.example/imprint"},
                {"Test-Einstellungen", DebugSettingsActivity.class, null}};
        for (Object[] entry : entries) {
            Activity screen = AppHost.launch(tap((String) entry[0]));
            assertEquals((String) entry[0], entry[1], screen.getClass());
            if (entry[2] != null) {
                WebView page = screen.findViewById(R.id.drawerWebView);
                // The shadow reports the last URL loadUrl was given, so this checks what the
                // screen requested rather than what was rendered.
                assertEquals(entry[2], shadowOf(page).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void clearCacheEmptiesTheCacheInPlace() throws Exception {
        // The file is placed one directory down, so the check on its parent shows that clearing
        // also deletes subdirectories, not just top-level files.
        File cached = new File(context.getCacheDir(), "tiles/1.bin");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        // Clearing happens inside the chooser and starts no activity.
        assertNull(tap("Clear Cache"));
        assertFalse(cached.getParentFile().exists());
    }

    @Test
    public void theDebugEntriesNeedTheDataDebugFlag() throws Exception {
        // The flag is changed after the first chooser built its drawer, so a new chooser is
        // launched to see the entries hidden.
        AppData.getInstance(context).version.addProperty("DISPLAYDEBUGMENU", "FALSE");
        Activity again = AppHost.launch(new Intent(context, chooser.getClass()));

        assertFalse(labels(drawerList(again)).contains("Test-Einstellungen"));
        assertFalse(labels(drawerList(again)).contains("Clear Cache"));
    }

    @Test
    public void aPageShowsItsProgressUntilLoaded() throws Exception {
        Activity page = AppHost.launch(tap("Privacy"));
        WebView web = page.findViewById(R.id.drawerWebView);
        View progress = page.findViewById(R.id.progressBar);

        // Progress is fed directly through the WebChromeClient the shadow recorded. At 40 the bar
        // stays visible, and at 100 it is removed from layout (GONE, not INVISIBLE).
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void theStatisticsSwitchOptsInAndOutOfEveryAnalytics() throws Exception {
        Activity diagnosis = AppHost.launch(tap("Diagnosis"));
        CompoundButton statistics = diagnosis.findViewById(R.id.switch1);
        // On a fresh app the statistics switch starts checked.
        assertTrue(statistics.isChecked());

        // Unchecking must reach all three stores: the AT Internet opt-out, Firebase collection and
        // the shared preference. Each getBoolean default is the opposite of the expected value, so
        // a missing key fails the check.
        statistics.setChecked(false);
        assertTrue(ATInternet.optOutEnabled(context));
        assertFalse(FirebaseAnalytics.getInstance(context).isAnalyticsCollectionEnabled());
        assertFalse(context.getSharedPreferences("ch.sbb.oevnavi", 0).getBoolean("TRACKING_ENABLED_KEY", true));

        statistics.setChecked(true);
        assertFalse(ATInternet.optOutEnabled(context));
        assertTrue(FirebaseAnalytics.getInstance(context).isAnalyticsCollectionEnabled());
        assertTrue(context.getSharedPreferences("ch.sbb.oevnavi", 0).getBoolean("TRACKING_ENABLED_KEY", false));
    }
}
