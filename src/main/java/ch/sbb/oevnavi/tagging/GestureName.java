/*
 * Names the gestures that ATITracker turns into lowercase labels before sending.
 */
package ch.sbb.oevnavi.tagging;

public enum GestureName {
    Open,
    Close,
    Click,
}
