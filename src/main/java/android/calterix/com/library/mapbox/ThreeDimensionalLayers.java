/*
 * Switches a map between two sets of style layers by id, showing the layers whose lowercase id
 * contains "-loc3d-" and hiding those containing "-loc2d-", or the reverse. Layers matching
 * neither marker are left untouched.
 */
package android.calterix.com.library.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;

public class ThreeDimensionalLayers {

    public void deactivate(MapboxMap mapboxMap) { //switch 3d Layers off
        // Ids are lowercased before matching, so a marker such as "-LOC3D-" also matches.
        for (Layer layer : mapboxMap.getStyle().getLayers()) {
            String layerId = layer.getId();
            if(layerId.toLowerCase().contains("-loc3d-")){
                layer.setProperties(PropertyFactory.visibility("none"));
            }
            // This test runs after the 3D test, so an id containing both markers ends up visible
            // here and hidden in activate.
            if(layerId.toLowerCase().contains("-loc2d-")){
                layer.setProperties(PropertyFactory.visibility("visible"));
            }
        }
    }

    public void activate(MapboxMap mapboxMap) { //switch 3d Layers on
        for (Layer layer : mapboxMap.getStyle().getLayers()) {
            String layerId = layer.getId();
            if(layerId.toLowerCase().contains("-loc3d-")){
                layer.setProperties(PropertyFactory.visibility("visible"));
            }
            if(layerId.toLowerCase().contains("-loc2d-")){
                layer.setProperties(PropertyFactory.visibility("none"));
            }
        }
    }

}
