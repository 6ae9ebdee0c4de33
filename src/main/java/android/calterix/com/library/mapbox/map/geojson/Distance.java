/*
 * Jackson target for a text and numeric distance pair read from the "Text" and "Value" JSON
 * properties; unknown properties are ignored.
 */
package android.calterix.com.library.mapbox.map.geojson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Distance implements Serializable {

    @JsonProperty("Text")
    public String text;
    @JsonProperty("Value")
    public int value;
}
