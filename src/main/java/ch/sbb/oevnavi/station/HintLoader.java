/*
 * Loads the first station hint from AppData and decides whether it may be shown: only an active
 * hint whose title and text differ from the pair the user last hid. hideHint stores that pair in
 * the default shared preferences, and later loaders suppress the same hint until its title or text
 * changes.
 */
package ch.sbb.oevnavi.station;

import android.content.Context;
import android.preference.PreferenceManager;

import ch.sbb.oevnavi.data.AppData;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;

public class HintLoader {

    private String title;
    private String text;

    private boolean displayHintAllowed;

    private Context context;

    public HintLoader(Context context) {
        this.context = context;
        ArrayList<GeoItem> hints = AppData.getInstance(context).hints;

        // With no hints, title and text stay null and displayHintAllowed stays false.
        if (hints != null && hints.size() > 0) {

            // only the first hint is used
            GeoItem hint = hints.get(0);

            // ACTIVE is compared without regard to case, so "true" and "True" both count.
            boolean active = hint.getProperty("ACTIVE").toUpperCase().equals("TRUE");
            title = hint.getProperty("TITLE");
            text = hint.getProperty("HINT");

            setDisplayHintAllowed(active, title, text);
        }
    }

    private void setDisplayHintAllowed(boolean active, String title, String text) {

        // An inactive hint is never displayed
        if (!active) {
            displayHintAllowed = false;
            return;
        }

        // A hidden hint is matched by its title and text joined with no separator.
        boolean neverDisplayAgain = PreferenceManager.getDefaultSharedPreferences(context).getString("HIDDENSBBHINT", "").equals(title + text);
        if (neverDisplayAgain) {
            displayHintAllowed = false;
        } else {
            displayHintAllowed = true;
        }

    }

    /**
     * Only one hidden hint is remembered; hiding another one replaces the stored pair.
     */
    public void hideHint() {
        String toSave = title + text;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                "HIDDENSBBHINT", toSave).apply();
    }

    public boolean displayHintAllowed() {
        return displayHintAllowed;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
