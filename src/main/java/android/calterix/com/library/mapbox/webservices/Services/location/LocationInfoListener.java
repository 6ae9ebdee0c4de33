package android.calterix.com.library.mapbox.webservices.Services.location;

/**
 * Listener for location info service
 */
public interface LocationInfoListener {
    /**
     * Called when the {@link LocationInfo} data class was received from the location info service and mapped. If the mapping
     * was not successful the given parameter location info is null.
     *
     * @param locationInfo the location info parameters
     */
    void onLocationInfoServiceFinished(LocationInfo locationInfo);

}
