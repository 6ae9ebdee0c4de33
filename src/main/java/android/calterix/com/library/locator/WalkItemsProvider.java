/*
 * Takes commands and simulated sensor readings through ContentProvider insert calls and forwards
 * them to the per-sensor scan result providers, which it reaches as singletons. A "CMD" value of
 * SIMU_ON or SIMU_OFF switches the Wi-Fi, pressure, beacon, GPS, orientation and magnetic
 * providers between their simulated or server-fed sources and their real or sensor sources. A
 * "WALK_ITEM" string is parsed into a walk item, and the item's runtime type decides which
 * provider receives it. Query, update, delete and getType do no work and return null or 0.
 */
package android.calterix.com.library.locator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.calterix.com.library.locator.beacon.Beacon_ActScanResultProvider;
import android.calterix.com.library.locator.gps.Gps_ActScanResultProvider;
import android.calterix.com.library.locator.magnetic.Magnetic_ActScanResultProvider;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;
import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;
import android.calterix.com.library.locator.walksimu.Beacon_WalkItem;
import android.calterix.com.library.locator.walksimu.Gps_WalkItem;
import android.calterix.com.library.locator.walksimu.Magnetic_WalkItem;
import android.calterix.com.library.locator.walksimu.Orientation_WalkItem;
import android.calterix.com.library.locator.walksimu.Pressure_WalkItem;
import android.calterix.com.library.locator.walksimu.SimuWalkItem;
import android.calterix.com.library.locator.walksimu.Wifi_WalkItem;
import android.calterix.com.library.locator.wifi.Wifi_ActScanResultProvider;
import android.net.Uri;

import java.util.HashMap;

public class WalkItemsProvider extends ContentProvider {

    //region attributes

    public static final String AUTHORITY = "android.calterix.com.library.locator.WalkItemsProvider";

    //URI look up codes

    private static final int NOTES = 1;

    private static final String NOTES_TABLE_NAME = "walkitems";

    private static final UriMatcher sUriMatcher;

    private static HashMap<String, String> notesProjectionMap;

    static {
        // Any URI not registered below matches as NO_MATCH.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(AUTHORITY, NOTES_TABLE_NAME, NOTES);
    }

    //endregion

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; nothing is set up here, since insert
        // fetches the scan providers on demand.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Callers get no cursor for any URI.
        return null;
    }


    //region UnusedMethods NOT NEEDED FOR PROVIDER

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    //endregion

    //region INSERT NEW VALUES

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This is read before the command check; getAsString gives null when the key is absent,
        // and values itself must not be null.
        String walkItem = values.getAsString("WALK_ITEM");

        //region =============================================================SIMU ON / SIMU OFF

        if(values.containsKey("CMD")) {
            // If the "CMD" key is present with a null value, the comparisons below would throw.
            String cmd = values.getAsString("CMD");
            // Matching ignores case, so "simu_on" also works; a command that matches neither
            // branch changes nothing but still returns.
            if(cmd.equalsIgnoreCase("SIMU_ON")) {
                //region switch on simulation

                if(Wifi_ActScanResultProvider.getInstance().getActiveScanSource() == 1) {
                    // Wi-Fi, pressure and beacon switch only when their current source code is 1,
                    // so a provider already on another source is left as it is.
                    Wifi_ActScanResultProvider.getInstance().switchToSimulation();
                }

                if(Pressure_ActScanResultProvider.getInstance().getActiveScanSource() == 1) {
                    Pressure_ActScanResultProvider.getInstance().switchToServerScan();
                }

                Beacon_ActScanResultProvider.getInstance();
                // The beacon provider instance can be null, so it is checked before each use and
                // skipped when absent.
                if ((Beacon_ActScanResultProvider.getInstance() != null) && (Beacon_ActScanResultProvider.getInstance().getActiveScanSource() == 1)) {
                    Beacon_ActScanResultProvider.getInstance().switchToSimulation();
                }

                // GPS, orientation and magnetic switch on every SIMU_ON, whatever their current
                // source.
                Gps_ActScanResultProvider.getInstance().switchToServerScan();
                Orientation_ActScanResultProvider.getInstance().switchToServerScan();
                Magnetic_ActScanResultProvider.getInstance().switchToServerScan();
                //endregion
            }

            if(cmd.equalsIgnoreCase("SIMU_OFF")) {
                //region shut off simulation

                if(Wifi_ActScanResultProvider.getInstance().getActiveScanSource() == 2) {
                    // The switch back applies only when the current source code is 2.
                    Wifi_ActScanResultProvider.getInstance().switchToRealScan();
                }

                if(Pressure_ActScanResultProvider.getInstance().getActiveScanSource() == 2) {
                    Pressure_ActScanResultProvider.getInstance().switchToSensorScan();
                }

                if ((Beacon_ActScanResultProvider.getInstance() != null) && (Beacon_ActScanResultProvider.getInstance().getActiveScanSource() == 2)) {
                    Beacon_ActScanResultProvider.getInstance().switchToRealScan();
                }

                // As with SIMU_ON, these three switch back without checking their current source.
                Gps_ActScanResultProvider.getInstance().switchToGpsSignalScan();
                Orientation_ActScanResultProvider.getInstance().switchToSensorScan();
                Magnetic_ActScanResultProvider.getInstance().switchToSensorScan();
                //endregion
            }
            // Command requests return here, so any "WALK_ITEM" sent in the same values is ignored.
            return null;
        }

        //endregion

        //region ==================================================ADD WALK ITEMS TO DIFFERENT PROVIDERS

        if(values.containsKey("WALK_ITEM")) {
            // A result that matches none of the types below, including null, is dropped without
            // notice.
            SimuWalkItem simuWalkItem = SimuWalkItem.parseServerWalkItem(walkItem);
            // The checks are separate ifs, so an item reaches every provider whose walk item type
            // it is an instance of.
            if(simuWalkItem instanceof Wifi_WalkItem) {
                // Wi-Fi and beacon items go in as simulation scans, the other kinds as server
                // scans.
                Wifi_ActScanResultProvider.getInstance().putSimulationScan((Wifi_WalkItem) simuWalkItem);
            }
            if(simuWalkItem instanceof Beacon_WalkItem) {
                // A beacon item is discarded when no beacon provider instance exists.
                if (Beacon_ActScanResultProvider.getInstance() != null) {
                    Beacon_ActScanResultProvider.getInstance().putSimulationScan((Beacon_WalkItem) simuWalkItem);
                }
            }
            if(simuWalkItem instanceof Pressure_WalkItem) {
                Pressure_ActScanResultProvider.getInstance().putServerScan((Pressure_WalkItem) simuWalkItem);
            }
            if(simuWalkItem instanceof Gps_WalkItem) {
                Gps_ActScanResultProvider.getInstance().putServerScan((Gps_WalkItem) simuWalkItem);
            }
            if(simuWalkItem instanceof Orientation_WalkItem) {
                Orientation_ActScanResultProvider.getInstance().putServerScan((Orientation_WalkItem) simuWalkItem);
            }
            if(simuWalkItem instanceof Magnetic_WalkItem) {
                Magnetic_ActScanResultProvider.getInstance().putServerScan((Magnetic_WalkItem) simuWalkItem);
            }
        }
        //endregion

        return null;
    }

    //endregion
}
