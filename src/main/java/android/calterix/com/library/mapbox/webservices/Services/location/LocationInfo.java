/*
 * Holds one location's description as mapped from JSON by Jackson, and turns its centre string
 * into numeric coordinates. Jackson builds it through the no-argument constructor and the setters,
 * and unknown JSON properties are skipped instead of failing the mapping. calcLatLong is the only
 * code here that assigns latitude and longitude, so callers must run it on a centre of the
 * expected form before reading them.
 */
package android.calterix.com.library.mapbox.webservices.Services.location;

import android.calterix.com.library.mapbox.map.Level;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LocationInfo {

        private String name;
        private String locationid;
        private String backgroundprovider;
        private String centre;
        private List<Level> levels = null;
        /**
         * Starts empty. setAdditionalProperty adds or overwrites entries by name, and the getter
         * returns this same map.
         */
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        private Double latitude;
        private Double longitude;

        public LocationInfo() {
        }

        public LocationInfo(String name, String locationid, String backgroundprovider, String centre, List<Level> levels) {
            super();
            this.name = name;
            this.locationid = locationid;
            this.backgroundprovider = backgroundprovider;
            this.centre = centre;
            this.levels = levels;
        }

    /*
        Calculates the latitude and longitude out of the location-info service's field "centre".
     */
    public void calcLatLong() {
        if (centre != null && !centre.isEmpty()) {
            String[] result;

            // Parentheses are removed anywhere in the string, then it is split on a literal pipe.
            // Example: "(47.1|8.5|2)" becomes "47.1|8.5|2" and then ["47.1", "8.5", "2"]; only the
            // first two parts are read.
            result = centre.replace("(", "").replace(")", "").split("\\|");

            // Any other part count, such as "47.1|8.5", leaves both coordinates unchanged. A parse
            // failure is swallowed, so a bad second value leaves latitude set while longitude
            // keeps its old value.
            if (result.length == 3) {
                try {
                    latitude = Double.valueOf(result[0]);
                    longitude = Double.valueOf(result[1]);
                } catch (NumberFormatException e) {}
            }
        }
    }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLocationid() {
            return locationid;
        }

        public void setLocationid(String locationid) {
            this.locationid = locationid;
        }

        public String getBackgroundprovider() {
            return backgroundprovider;
        }

        public void setBackgroundprovider(String backgroundprovider) {
            this.backgroundprovider = backgroundprovider;
        }

        public String getCentre() {
            return centre;
        }

        public void setCentre(String centre) {
            this.centre = centre;
        }

        public List<Level> getLevels() {
            return levels;
        }

        public void setLevels(List<Level> levels) {
            this.levels = levels;
        }

        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
