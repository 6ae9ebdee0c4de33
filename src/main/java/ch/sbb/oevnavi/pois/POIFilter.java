/*
 * Filter choices for points of interest: all, open, or near.
 */
package ch.sbb.oevnavi.pois;

public enum POIFilter {
    All,
    Open,
    Near
}
