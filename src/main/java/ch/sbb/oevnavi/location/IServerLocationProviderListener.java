/*
 * Receives each position parsed by ServerLocationProvider, posted on the main thread.
 */
package ch.sbb.oevnavi.location;

public interface IServerLocationProviderListener {
    void onServerLocationChanged(final SBBLocation location);
}
