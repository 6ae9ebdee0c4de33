/*
 * Holds one route step position, latitude, longitude and an integer level, read from JSON keys
 * that start with a capital letter; any other keys are skipped.
 */
package android.calterix.com.library.mapbox.map.routeManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StepLocation implements Serializable {

    @JsonProperty("Latitude")
    public double latitude;
    @JsonProperty("Longitude")
    public double longitude;
    @JsonProperty("Level")
    public int level;
}
