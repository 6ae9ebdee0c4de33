package ch.sbb.oevnavi.tagging;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.atinternet.tracker.Screen;

/**
 * Base of the tracked screens. It starts the tracker before the screen's own onCreate tags it, and
 * once the screen is created it adds the running load-time measurement (started before navigating
 * here) to the screen as its ScreenLoadTime variable.
 */
public class ATITrackerActivity extends AppCompatActivity {
    /**
     * The screen's tagging name; the title bar sends it with its gestures.
     */
    public String taggingTitle;
    /**
     * The screen's tag, set by the subclass in onCreate.
     */
    protected Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATITracker.getTracker();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (screen != null && ATITracker.isMeasuringLoadTime()) {
            ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.ScreenLoadTime, ATITracker.currentMeasurement());
        }
    }
}
