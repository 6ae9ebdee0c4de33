package com.atinternet.tracker;

/**
 * Stand-in for the AT Internet configuration callback (an analytics service that cannot be had
 * here).
 */
public interface SetConfigCallback {
    void setConfigEnd();
}
