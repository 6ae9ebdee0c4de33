/*
 * Notifications about a GeoItemProvider's work: finished, cancelled, failed, or loaded with
 * GeoItems.
 */
package com.calterix.geoitems;

import java.util.ArrayList;

public interface IGeoItemProviderCallback {

    void onFinished(GeoItemProvider provider);

    void OnCancel(GeoItemProvider provider);

    void OnError(GeoItemProvider provider);

    void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> result);
}
