package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the Mapbox Maps SDK's fill-extrusion layer (the SDK's renderer cannot run on a JVM): a Layer
 * that keeps its filter and properties.
 */
public class FillExtrusionLayer extends Layer {
    public FillExtrusionLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
