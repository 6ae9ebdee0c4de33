package com.atinternet.tracker;

/**
 * Stand-in for an AT Internet gesture (an analytics service that cannot be had here): its name,
 * chapters and level 2; each send records the hit with its action on the tracker.
 */
public class Gesture {
    private final Tracker tracker;
    private final String name;
    private final String chapters;
    private int level2;
    private InternalSearch internalSearch;

    Gesture(Tracker tracker, String name, String chapter1, String chapter2, String chapter3) {
        this.tracker = tracker;
        this.name = name;
        this.chapters = chapter1 + "::" + chapter2 + "::" + chapter3;
    }

    public Gesture setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public InternalSearch InternalSearch(String keyword, int resultScreenNumber) {
        internalSearch = new InternalSearch(keyword, resultScreenNumber);
        return internalSearch;
    }

    public void sendTouch() {
        send("touch");
    }

    public void sendNavigation() {
        send("navigation");
    }

    public void sendExit() {
        send("exit");
    }

    public void sendSearch() {
        send("search");
    }

    private void send(String action) {
        tracker.record(action + " " + name + " [" + chapters + "] level2=" + level2
                + (internalSearch == null ? "" : " " + internalSearch));
    }
}
