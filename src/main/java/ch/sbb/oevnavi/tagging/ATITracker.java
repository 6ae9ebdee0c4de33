/*
 * Wraps the AT Internet SDK's default tracker behind static helpers. startATITracker, or
 * getTracker lazily, fetches the tracker, switches it to secure sending and sets level 2 to 5. The
 * screen and gesture helpers then build hits on it. Some send at once; others return or take a
 * Screen, so the caller can add chapters and variables before sendScreen. Three static fields hold
 * state shared across all callers: the tracker, the name of the last screen tagged as current, and
 * the start stamp of a load-time measurement. Helpers that dereference tracker directly throw
 * NullPointerException until it has been started.
 */
package ch.sbb.oevnavi.tagging;

import android.content.Context;
import android.util.Log;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;

import java.util.Date;

/**
 * Class for the ATInternet integration.
 */
public class ATITracker extends Tracker {
    /**
     * The instance of the {@link Tracker}.
     */
    private static Tracker tracker;

    /**
     * Holds the name of the last Screen passed to addCustomVariableToScreen with CurrentScreen. It
     * is not that call's variable value, and it stays null until the first such call.
     */
    private static String currentAppVariableScreen;
    /**
     * A null value means no load-time measurement is running. startLoadTimeMeasurement sets it and
     * currentMeasurement clears it.
     */
    private static Date loadingStartTime;

    /**
     * The value is used directly as the custom variable index in addCustomVariableToScreen, so the
     * indexes are zero-based, 0 to 2.
     */
    public enum TaggingTypes {

        CurrentScreen(0),
        NextScreen(1),
        ScreenLoadTime(2);

        // declaring private variable for getting values
        private final int value;

        TaggingTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public static String getCurrentAppVariableScreen() {
        return currentAppVariableScreen;
    }

    public enum CustomTypes {
        CustomVarTypeApp,
        CustomVarTypeScreen
    }

    /**
     * Each call replaces the tracker field with the SDK default tracker. The callback only logs
     * once the secure setting has been applied. Level 2 is set to 5 on the tracker context, the
     * same value the chapter and gesture helpers set on each hit.
     */
    public static void startATITracker() {
        tracker = ATInternet.getInstance().getDefaultTracker();
        tracker.setConfig("secure", Boolean.valueOf(true), new SetConfigCallback() {
            @Override
            public void setConfigEnd() {
                Log.d("transitApp", "Tracker is now using SSL");
            }
        });
        tracker.Context().setLevel2(5);
    }

    /**
     * Returns without effect before the tracker has been started. The flag is passed straight to
     * the SDK opt-out, and any exception is printed and swallowed, so the caller gets no signal of
     * failure.
     */
    public static void disableTracking(Context appContext, boolean disabled) {
        if (tracker == null) {
            return;
        }
        try {
            ATInternet.optOut(appContext, disabled);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds the screen and sends its view at once. The overloads differ only in how many chapters
     * they pass.
     */
    public static void addScreenWithChapters(String screen, String chapter1, String chapter2, String chapter3) {
        tracker.Screens().add(screen, chapter1, chapter2, chapter3).sendView();
    }

    public static void addScreenWithChapters(String screen, String chapter1, String chapter2) {
        tracker.Screens().add(screen, chapter1, chapter2).sendView();
    }

    public static void addScreenWithChapters(String screen, String chapter1) {
        tracker.Screens().add(screen, chapter1).sendView();
    }

    /**
     * Returns the screen unsent, so chapters and custom variables can be added before sendScreen.
     */
    public static Screen addScreenWithName(String screen) {
        return tracker.Screens().add(screen);
    }

    /**
     * Sends at once and, unlike addGestureWithName, sets no level 2 on the gesture.
     */
    public static void addGestureNavigation(String label, String chapter1, String chapter2, String chapter3) {
        tracker.Gestures().add(label, chapter1, chapter2, chapter3).sendNavigation();
    }

    public static void addGestureTouch(String label) {
        tracker.Gestures().add(label).sendTouch();
    }

    public static void addGestureExit(String label) {
        tracker.Gestures().add(label).sendExit();
    }

    /**
     * Stores the value at custom variable index 1, as a screen-type variable, on a new screen
     * obtained from add() with no arguments. The next-screen and load-time setters use the same
     * index.
     */
    public static void setCurrentScreenVariable(String currentScreen) {
        tracker.Screens().add().CustomVars().add(1, currentScreen, CustomVar.CustomVarType.Screen);
    }

    public static void setNextScreenVariable(String nextScreen) {
        tracker.Screens().add().CustomVars().add(1, nextScreen, CustomVar.CustomVarType.Screen);
    }

    /** Sets the screen load time as a screen custom variable.
    * */
    public static void setScreenLoadtimeVariable(String screenLoadTime) {
        tracker.Screens().add().CustomVars().add(1, screenLoadTime, CustomVar.CustomVarType.Screen);
        Log.i("ati_tracking", "setScreenLoadtimeVariable   " + screenLoadTime);
    }

    /** type 0 = CurrentScreen, 1 = NextScreen, 2 = ScreenLoadTime
     * */
    public static void addCustomVariableToScreen(Screen screen, ATITracker.TaggingTypes taggingType, String customVariable) {
        // The index comes from the tagging type, so CurrentScreen writes index 0, NextScreen 1 and
        // ScreenLoadTime 2, all app-type. For example, TracksActivity passes a screen named
        // "Gleise" with CurrentScreen, which later makes getCurrentAppVariableScreen return
        // "Gleise".
        screen.CustomVars().add(taggingType.getValue(), customVariable, CustomVar.CustomVarType.App);
        Log.i("ati_tracking", "addCustomVariableToScreen   " + taggingType.toString() + " " + customVariable);
        if (taggingType == ATITracker.TaggingTypes.CurrentScreen) {
            currentAppVariableScreen = screen.getName();
        }
    }

    public static void sendScreen(Screen screen) {
        screen.sendView();
    }

    /**
     * Sets chapter 1 and level 2 without sending. The three-chapter and two-chapter overloads
     * below do the same with more chapters, so sendScreen must follow.
     */
    public static void addChapterToScreen(Screen screen, String chapter) {
        screen.setChapter1(chapter);
        screen.setLevel2(5);
        Log.i("ati_tracking", "addChapterToScreen   " + chapter);
    }

    public static void addChapterToScreen(Screen screen, String chapter1, String chapter2, String chapter3) {
        screen.setChapter1(chapter1);
        screen.setChapter2(chapter2);
        screen.setChapter3(chapter3);
        screen.setLevel2(5);
        Log.i("ati_tracking", "addChapterToScreen   " + chapter1 + " " + chapter2 + " " + chapter3);
    }

    public static void addChapterToScreen(Screen screen, String chapter1, String chapter2) {
        screen.setChapter1(chapter1);
        screen.setChapter2(chapter2);
        screen.setLevel2(5);
        Log.i("ati_tracking", "addChapterToScreen   " + chapter1 + " " + chapter2);
    }

    /** This function starts the time measurement of the loading of a screen.
     *
     */
    public static void startLoadTimeMeasurement() {
        // Overwrites any start stamp already running, so only the latest start counts.
        loadingStartTime = new Date();
        Log.i("loadigTimeTransit", "startLoadTimeMeasurement ");
    }

    /**
     * Returns the elapsed wall-clock milliseconds as a decimal string and clears the start stamp.
     * A second call without a new start returns "". Example: a start at 1000 ms and a call at 1350
     * ms return "350".
     */
    public static String currentMeasurement() {
        long currentTime = new Date().getTime();

        if (loadingStartTime != null) {
            long diff = currentTime - loadingStartTime.getTime();
            loadingStartTime = null;
            Log.i("loadigTimeTransit", "ms: " +  diff);
            return String.valueOf(diff);
        }
        return "";
    }

    /**
     * Maps the enum name to its lowercase label, sets level 2 to 5 on the gesture, then sends it
     * with the send call chosen by gestureType.
     */
    public static void addGestureWithName(GestureName gestureName, String chapter1, String chapter2, String chapter3, GestureType gestureType) {
        Gesture gesture = tracker.Gestures().add(gestureNameToString(gestureName), chapter1, chapter2, chapter3);
        gesture.setLevel2(5);
        sendGesture(gesture, gestureType);
        Log.i("ati_tracking", "addGestureWithName   " + gestureName + " " + chapter1 + " " + chapter2 + " " +  chapter3  + " " + gestureType.toString());

    }

    /**
     * Sends nothing when gestureType matches none of the three branches.
     */
    private static void sendGesture(Gesture gesture, GestureType gestureType) {
        if (gestureType == GestureType.Touch) {
            sendTouch(gesture);
        }
        else if (gestureType == GestureType.Navigation) {
            sendNavigation(gesture);
        }
        else if (gestureType == GestureType.Exit) {
            sendExit(gesture);
        }
    }

    private static void sendExit(Gesture gesture) {
        gesture.sendExit();
    }

    private static void sendNavigation(Gesture gesture) {
        gesture.sendNavigation();
    }

    private static void sendTouch(Gesture gesture) {
        gesture.sendTouch();
    }

    /**
     * Every GestureName constant has a branch, so "empty" is returned only for null.
     */
    private static String gestureNameToString(GestureName gesture) {
        if (gesture == GestureName.Click) {
            return "click";
        }
        else if (gesture == GestureName.Open) {
            return "open";
        }
        else if (gesture == GestureName.Close) {
            return "close";
        }
        return "empty";
    }

    /**
     * True from startLoadTimeMeasurement until the next currentMeasurement call.
     */
    public static boolean isMeasuringLoadTime() {
        return loadingStartTime != null;
    }

    /**
     * Called to get the instance of {@link Tracker}.
     * @return instance of {@link Tracker}
     */
    public static Tracker getTracker() {
        // Starts the tracker lazily on first use. Later calls return the same instance until
        // startATITracker runs again.
        if (tracker != null) {
            return tracker;
        }
        startATITracker();
        return tracker;
    }
}
