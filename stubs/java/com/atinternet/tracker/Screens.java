package com.atinternet.tracker;

/**
 * Stand-in for the AT Internet screens helper (an analytics service that cannot be had here):
 * makes the screens of a tracker.
 */
public class Screens {
    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add() {
        return new Screen(tracker, "");
    }

    public Screen add(String name) {
        return new Screen(tracker, name);
    }

    public Screen add(String name, String chapter1) {
        Screen screen = add(name);
        screen.setChapter1(chapter1);
        return screen;
    }

    public Screen add(String name, String chapter1, String chapter2) {
        Screen screen = add(name, chapter1);
        screen.setChapter2(chapter2);
        return screen;
    }

    public Screen add(String name, String chapter1, String chapter2, String chapter3) {
        Screen screen = add(name, chapter1, chapter2);
        screen.setChapter3(chapter3);
        return screen;
    }
}
