/*
 * Checks which screens the start opens after loading, read from the intents that AppHost drains in
 * the order they were started, and how the start records ONBOARDING and NEWVERSION in the default
 * preferences. A first start opens the chooser with the intro on top, a start after NEWVERSION 0
 * opens the new features instead, and a second start of the same version opens the chooser alone.
 */
package ch.sbb.oevnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.chooselocation.ChooseLocationActivity;
import ch.sbb.oevnavi.features.NewFeaturesActivity;
import ch.sbb.oevnavi.intro.IntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** After loading, the start opens the station chooser, with the intro or the new features on top. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Resetting before as well as after keeps a static onboarding flag left by any earlier
        // test from deciding this one's first start.
        AppHost.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /**
     * startedIntents empties the host's list, so each call sees only the intents started since the
     * last one.
     */
    private static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        for (Intent intent : AppHost.startedIntents()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void firstStartOpensTheChooserWithItsStationsAndTheIntroOnTop() throws Exception {
        AppHost.start();
        // Index 0 is the screen started first and index 1 the one on top, since startedIntents
        // reverses the host's last-first order.
        List<Intent> started = AppHost.startedIntents();
        assertEquals(ChooseLocationActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(), started.get(1).getComponent().getClassName());
        // The defaults, true and -1, make each assertion fail if the start never wrote the key.
        assertFalse(prefs.getBoolean("ONBOARDING", true));
        assertEquals(1, prefs.getInt("NEWVERSION", -1));

        ListView list = AppHost.launch(started.get(0)).findViewById(R.id.listLocations);
        List<String> stations = new ArrayList<>();
        // Each row holds two station tiles, so two rows give the four names, left before right.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            stations.add(((TextView) row.findViewById(R.id.leftText)).getText().toString());
            stations.add(((TextView) row.findViewById(R.id.rightText)).getText().toString());
        }
        assertEquals(List.of("Zurich HB", "Bern", "Basel SBB", "More stations"), stations);
    }

    @Test
    public void startAfterAnUpdateShowsTheNewFeaturesOfThisVersion() throws Exception {
        // ONBOARDING false marks the intro as seen, and NEWVERSION 0 is below the 1 the start
        // writes, which reads as an update; commit writes both before the start reads them.
        prefs.edit().putBoolean("ONBOARDING", false).putInt("NEWVERSION", 0).commit();
        AppHost.start();
        List<Intent> started = AppHost.startedIntents();
        assertEquals(List.of(ChooseLocationActivity.class.getName(), NewFeaturesActivity.class.getName()),
                List.of(started.get(0).getComponent().getClassName(), started.get(1).getComponent().getClassName()));
        assertEquals(1, prefs.getInt("NEWVERSION", -1));

        TextView title = AppHost.launch(started.get(1)).findViewById(R.id.labelTitle);
        assertEquals("Order ahead", title.getText().toString());
        assertEquals("Order ahead", title.getContentDescription().toString());
    }

    @Test
    public void aLaterStartOfTheSameVersionOpensOnlyTheChooser() throws Exception {
        AppHost.start();
        // Drains the first start's screens so the check below sees only those of the second start.
        AppHost.startedIntents();

        AppHost.start();
        assertEquals(List.of(ChooseLocationActivity.class.getName()), startedScreens());
    }
}
