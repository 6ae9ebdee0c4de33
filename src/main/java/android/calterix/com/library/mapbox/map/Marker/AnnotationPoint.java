/*
 * Jackson target holding only a GeoJSON geometry's coordinates array; other properties are
 * ignored.
 */
package android.calterix.com.library.mapbox.map.Marker;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnotationPoint {

    @JsonProperty("coordinates")
    public double[] coordinates;
}
