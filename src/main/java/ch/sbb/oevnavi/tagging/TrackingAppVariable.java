/*
 * Numbers the same three variable kinds as ATITracker.TaggingTypes, but one-based, from 1 to 3
 * rather than 0 to 2.
 */
package ch.sbb.oevnavi.tagging;

public enum TrackingAppVariable {

    CurrentScreen(1),
    NextScreen(2),
    ScreenLoadTime(3);

    // declaring private variable for getting values
    private final int value;

    TrackingAppVariable(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
