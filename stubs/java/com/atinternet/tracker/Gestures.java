package com.atinternet.tracker;

/**
 * Stand-in for the AT Internet gestures helper (an analytics service that cannot be had here):
 * makes the gestures of a tracker.
 */
public class Gestures {
    private final Tracker tracker;

    Gestures(Tracker tracker) {
        this.tracker = tracker;
    }

    public Gesture add(String name) {
        return new Gesture(tracker, name, null, null, null);
    }

    public Gesture add(String name, String chapter1, String chapter2, String chapter3) {
        return new Gesture(tracker, name, chapter1, chapter2, chapter3);
    }
}
