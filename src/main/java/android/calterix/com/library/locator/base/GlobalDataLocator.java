/*
 * Lazily created singleton that carries process-wide locator state: debug mode and debug position,
 * device name and type, scan interval, proximity UUIDs, the database helper, the file root and the
 * active location. The active location and the root together decide where per-location files live.
 * All fields are plain, unsynchronized values.
 */
package android.calterix.com.library.locator.base;

import android.content.Context;
import android.calterix.com.library.locator.math.Pos3D;

import java.io.File;
import java.util.ArrayList;

public class GlobalDataLocator {

    private static GlobalDataLocator instance;

    private DatabaseHelper dataBaseHelper;
    private File           rootDir;

    private boolean        isDebug = false;
    private String         deviceName = "";
    private String         deviceType = "";
    /**
     * Starts at -1 until setScanIntervalInMsec is called.
     */
    private int            scanIntervalInMsec = -1;
    private ArrayList<String> proximityUUIDs;

    private GlobalDataLocator() {

    }

    public boolean isDebug() {
        return this.isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void load() {

    }

    public String getDeviceType() {return deviceType;}

    public void setDeviceType(String deviceType) {this.deviceType = deviceType;}

    public String getDeviceName() {return deviceName;}

    public void setDeviceName(String deviceName) {this.deviceName = deviceName;}

    /**
     * Lets callers check for the singleton without creating it, unlike getInstance.
     */
    public static boolean hasInstance() {
        return (instance != null);
    }

    public static GlobalDataLocator getInstance() {
        if (instance == null) {
            instance = new GlobalDataLocator();
        }
        return instance;
    }

    public void setRootDir(File rootDir) {this.rootDir = rootDir;}

    public File getRootDir() {
        return this.rootDir;
    }

    private Pos3D          debugPos = null;

    public Pos3D getDebugPos() {return this.debugPos;}

    public void setDebugPos(Pos3D debugPos) {this.debugPos = debugPos;}

    // ----------------------------------------
    // database handling
    //


    public void createLocationDatabase(Context context) {
        // getDB returns null until this has been called, and each call replaces the helper with a
        // new one.
        this.dataBaseHelper = new DatabaseHelper(context);
    }

    public DatabaseHelper getDB() {return this.dataBaseHelper;}

    // ----------------------------------------
    // update test mark
    //
    private boolean updateTestDone = false;

    public boolean isUpdateTestDone() {return this.updateTestDone;}

    public void setUpdateTestDone(boolean updateTestDone) {
        this.updateTestDone = updateTestDone;
    }

    // ----------------------------------------
    // config related stuff
    //
    private int activeLocationID = -1;

    public int getActiveLocationID() {
        return this.activeLocationID;
    }

    public void setActiveLocationID(int activeLocationID) {
        this.activeLocationID = activeLocationID;
    }

    /**
     * Builds root/Location_<activeLocationID>/<subfilename>. ID 7 and "map.dat" give
     * Location_7/map.dat under the root, and the default ID gives a Location_-1 directory.
     * Directories are not created; the naming matches FileDirs.getLocationDir.
     */
    public File genLocationFileName(String subfilename) {

        String name = "Location_";

        Integer locIDAsInt = Integer.valueOf(activeLocationID);
        name += locIDAsInt.toString();

        name += "/" + subfilename;
        return new File(rootDir, name);
    }

    public int getScanIntervalInMsec() {
        return  this.scanIntervalInMsec;
    }

    public void setScanIntervalInMsec(int scanIntervalInMsec) {
        this.scanIntervalInMsec = scanIntervalInMsec;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to it show through
     * getProximityUUIDs.
     */
    public void setProximityUUIDs(ArrayList<String> proximityUUIDs) {
        this.proximityUUIDs = proximityUUIDs;
    }

    public ArrayList<String> getProximityUUIDs() {
        return  this.proximityUUIDs;
    }

    public void resetInstance() {

    }

}
