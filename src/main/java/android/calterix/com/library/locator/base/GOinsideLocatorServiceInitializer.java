/*
 * Points both global holders, GlobalDataLocator and FileDirs, at the app's private files
 * directory, so location paths from either resolve under the same root; run it before building
 * such paths.
 */
package android.calterix.com.library.locator.base;

import android.content.Context;

import java.io.File;

public class GOinsideLocatorServiceInitializer {

    public static void createGlobData(Context context) {
        GlobalDataLocator globData = GlobalDataLocator.getInstance();
        globData.resetInstance();
        File rootFileDir = context.getFilesDir();

        globData.setRootDir(rootFileDir);

        FileDirs.getInstance().setRootDir(rootFileDir);
    }

}
