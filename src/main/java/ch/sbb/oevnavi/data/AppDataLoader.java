/*
 * Loads the data bundle through a GeoItemProvider and reports the result to an IAppDataLoader
 * delegate. load builds the data set ID from the LCID string resource and then starts the
 * provider. A successful load is turned into an AppData and handed to the delegate; an error calls
 * the delegate's onError instead. Each of the four provider callbacks stops the provider.
 */
package ch.sbb.oevnavi.data;

import android.app.Activity;
import android.util.Log;

import ch.sbb.oevnavi.R;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemProvider;
import com.calterix.geoitems.IGeoItemProviderCallback;

import java.util.ArrayList;

public class AppDataLoader {
    public Activity activity;
    public IAppDataLoader delegate;
    public GeoItemProvider geoItemProvider;
    public AppData result;
    public boolean isOkay;

    public void load() {
        // With an LCID of "de" the ID becomes "POIS-de[BUNDLE]". With an empty LCID it becomes
        // "POIS[BUNDLE]". The [BUNDLE] part is left unchanged here.
        String dataID = "POIS[LCID][BUNDLE]";
        String LCID = activity.getString(R.string.LCID);
        if(LCID.length() != 0){
            LCID = "-" + LCID;
        }

        dataID = dataID.replace("[LCID]", LCID);

        // The callbacks stop the provider through this field, so the field is assigned before
        // start is called.
        geoItemProvider = new GeoItemProvider(activity, Consts.APIKey, dataID, new int[]{15}, new IGeoItemProviderCallback() {
            @Override
            public void onFinished(GeoItemProvider geoItemProvider) {
                AppDataLoader.this.geoItemProvider.stop();
            }

            @Override
            public void OnCancel(GeoItemProvider geoItemProvider) {
                AppDataLoader.this.geoItemProvider.stop();
            }

            @Override
            public void OnLoaded(GeoItemProvider geoItemProvider, ArrayList<GeoItem> arrayList) {
                // The data is built and delivered before the provider is stopped.
                onGeoItemsChanged(geoItemProvider, arrayList);
                AppDataLoader.this.geoItemProvider.stop();
            }

            @Override
            public void OnError(GeoItemProvider geoItemProvider) {
                onError(AppDataLoader.this.geoItemProvider);
                AppDataLoader.this.geoItemProvider.stop();
            }
        });

        geoItemProvider.setUseCompression(true);
        // 10 * 1000 gives a cache timeout of 10000.
        geoItemProvider.setCacheTimeout(10 * 1000);
        geoItemProvider.start();
    }

    private void onError(GeoItemProvider geoItemProvider) {
        if (delegate != null) {
            delegate.onError();
        }
    }

    private void onGeoItemsChanged(GeoItemProvider geoItemProvider, ArrayList<GeoItem> geoItems) {
        Log.i("sbb30", "items loaded");

        AppData appData = new AppData();
        // The activity is passed as the Context so initWith can read the app's version code and
        // match it against the version items.
        appData.initWith(activity, geoItems);

        // isOkay is set only on this success path, never by onError.
        isOkay = true;
        if (delegate != null) {
            delegate.onDataLoaded(appData);
        }
    }


}
