package ch.sbb.oevnavi;

import android.app.Application;
import android.content.Context;

import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.deepLinking.RoutingDeepLink;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.route.data.RouteInstance;

import java.io.File;

/**
 * The application: holds the loaded data bundle, the chosen station, the pending deep link, the
 * location provider and the current route for every screen.
 */
public class GlobalData extends Application {
    private AppData appData;
    private AppLocation appLocation;
    public RoutingDeepLink deepLink;
    public SBBLocationProvider locationProvider;
    public RouteInstance routeInstance;

    public static GlobalData getInstance(Context context) {
        return (GlobalData) context.getApplicationContext();
    }

    public AppData getAppData() {
        return appData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    /** The chosen station; null until one is chosen. */
    public AppLocation getAppLocation() {
        return appLocation;
    }

    public void setAppLocation(AppLocation appLocation) {
        this.appLocation = appLocation;
    }

    /** The base URL of the shop web app: the URL of the data's first web-URL item, "" without one. */
    public String getWebUrl() {
        if (appData == null || appData.webAppUrl.isEmpty()) {
            return "";
        }
        return appData.webAppUrl.get(0).getProperty("URL");
    }

    /** Deletes the downloaded data files, so that the next load fetches them anew. */
    public void clearCache() {
        deleteContents(getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
