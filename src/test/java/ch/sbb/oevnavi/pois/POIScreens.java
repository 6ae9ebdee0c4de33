package ch.sbb.oevnavi.pois;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.calterix.com.library.locator.LocatorTesting;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemKind;

import com.calterix.geoitems.GeoItem;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.MapService;

/** Test helper: opens the sample station's home page as the chooser does, and reads the lists of the POI screens. */
public final class POIScreens {
    private POIScreens() {
    }

    public static LocationHomeActivity openHome() throws Exception {
        return openHome(false);
    }

    /** With located, the device's GPS is on and its fixes reach the app's locator. */
    public static LocationHomeActivity openHome(boolean located) throws Exception {
        AppHost.reset();
        MapService.start();
        if (located) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            LocatorTesting.bindService();
        }
        AppHost.start();
        AppHost.startedIntents();
        Context context = RuntimeEnvironment.getApplication();
        AppLocation.setInstance(context, AppData.getInstance(context).locationByLocationID.get("101997"));
        return (LocationHomeActivity) AppHost.launch(new Intent(context, LocationHomeActivity.class));
    }

    /** Puts the device at the place (by GPS) until the app's location provider has it. */
    public static void locateAt(double latitude, double longitude) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        SBBLocationProvider provider = SBBLocationProvider.getInstance(context);
        LocatorTesting.waitFor("the app's location", 20000, () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(system).simulateLocation(fix);
            return provider.getCurrentLocation() != null;
        });
    }

    /** The list of a screen: the POI search's (inside its POIHeaderListView) or the stepListItems of the others. */
    public static ListView list(Activity screen) {
        if (screen instanceof POISearchActivity) {
            return (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.headerList)).getChildAt(0)).getChildAt(0);
        }
        return screen.findViewById(R.id.stepListItems);
    }

    public static List<TableItem> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof POITableAdapter ? ((POITableAdapter) adapter).getItems() : ((TableAdapter) adapter).getItems();
    }

    /** The names of the GeoItems of the rows of the kind. */
    public static List<String> names(ListView list, TableItemKind kind) {
        List<String> names = new ArrayList<>();
        for (TableItem item : items(list)) {
            if (item.itemKind == kind) {
                names.add(((GeoItem) item.obj).getProperty("NAME"));
            }
        }
        return names;
    }

    public static List<TableItemKind> kinds(ListView list) {
        List<TableItemKind> kinds = new ArrayList<>();
        for (TableItem item : items(list)) {
            kinds.add(item.itemKind);
        }
        return kinds;
    }

    /** The bound row view of the n-th item of the kind (counting from 0). */
    public static View row(ListView list, TableItemKind kind, int n) {
        List<TableItem> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemKind == kind && n-- == 0) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no " + kind);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String title(Activity screen) {
        return text(screen.findViewById(R.id.titleBarCtrl), R.id.labelTitleBarTitle);
    }

    /** Draws the view as the host's renderer would; drawing is what makes Ion fetch an image. */
    public static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }
}
