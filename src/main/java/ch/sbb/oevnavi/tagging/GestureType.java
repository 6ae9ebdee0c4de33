/*
 * Chooses which send call ATITracker makes for a gesture.
 */
package ch.sbb.oevnavi.tagging;

public enum GestureType {
    Touch,
    Navigation,
    Exit,
}
