/*
 * Jackson target for one route response: overall distance and duration, start and end locations,
 * the step list, a validity flag and the raw GeoJSON for the map. RouteManager turns it into a
 * Route and hands the GeoJSON text to the map source.
 */
package android.calterix.com.library.mapbox.map.geojson;

import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.calterix.com.library.mapbox.map.routeManager.StepLocation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteGeoJsonObject implements Serializable {

    @JsonProperty("Distance")
    public Distance distance;
    @JsonProperty("Duration")
    public Duration duration;
    @JsonProperty("EndLocation")
    public StepLocation endLocation;
    /**
     * Kept as a JSON tree so toString can turn it back into text for the map source.
     */
    @JsonProperty("GeoJson")
    public JsonNode geoJson;
    @JsonProperty("StartLocation")
    public StepLocation startLocation;
    @JsonProperty("Steps")
    public Step[] steps;
    @JsonProperty("Valid")
    public Boolean valid;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Duration implements Serializable {

        @JsonProperty("Text")
        public String text;
        @JsonProperty("Value")
        public int value;
    }
}
