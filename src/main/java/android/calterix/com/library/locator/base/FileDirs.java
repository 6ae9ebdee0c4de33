/*
 * Holds the root directory shared by the library's file storage and derives per-location
 * subdirectories from it. Access is synchronized, so the root can be set from one thread and read
 * from another.
 */
package android.calterix.com.library.locator.base;

import java.io.File;

public class FileDirs {

    private static FileDirs instance;

    public static FileDirs getInstance() {
        if (FileDirs.instance == null) {
            FileDirs.instance = new FileDirs();
        }
        return FileDirs.instance;
    }

    // -----------------------------------
    // member variables
    //
    private File   rootDir    = null;

    // ---------------------------------------
    // getter / setter
    //
    public synchronized File getRootDir() {
        return this.rootDir;
    }

    public synchronized void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Builds rootDir/Location_<id>, so id 12 gives Location_12 under the root; the directory is
     * not created. If the root is unset, the File has no parent and is just the relative name.
     */
    public synchronized File getLocationDir(int locID) {
        String name = "Location_";

        Integer locIDAsInt = new Integer(locID);
        name += locIDAsInt.toString();
        return new File(this.rootDir, name);
    }

}
