/*
 * Receives merged position updates and orientation changes from SBBLocationProvider.
 */
package ch.sbb.oevnavi.location;

public interface ISBBLocationProviderListener {
    void onLocationChanged(final SBBLocation location);
    void onOrientationChanged(final double orientation);
}
