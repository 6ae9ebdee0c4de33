package com.atinternet.tracker;

/**
 * Stand-in for the AT Internet tracker's context (an analytics service that cannot be had here):
 * keeps the level 2 (site section) of the tracker.
 */
public class Context {
    private int level2;

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public int getLevel2() {
        return level2;
    }
}
