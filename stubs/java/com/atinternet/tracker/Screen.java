package com.atinternet.tracker;

/**
 * Stand-in for an AT Internet screen (an analytics service that cannot be had here): its name,
 * chapters, level 2 and custom variables; sendView records the hit on the tracker.
 */
public class Screen {
    private final Tracker tracker;
    private final String name;
    private final CustomVars customVars = new CustomVars();
    private String chapter1;
    private String chapter2;
    private String chapter3;
    private int level2;

    Screen(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Screen setChapter1(String chapter1) {
        this.chapter1 = chapter1;
        return this;
    }

    public Screen setChapter2(String chapter2) {
        this.chapter2 = chapter2;
        return this;
    }

    public Screen setChapter3(String chapter3) {
        this.chapter3 = chapter3;
        return this;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public CustomVars CustomVars() {
        return customVars;
    }

    public void sendView() {
        tracker.record("screen " + name + " [" + chapter1 + "::" + chapter2 + "::" + chapter3 + "] level2="
                + level2 + " " + customVars);
    }
}
