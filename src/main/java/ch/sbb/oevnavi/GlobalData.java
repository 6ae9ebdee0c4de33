package ch.sbb.oevnavi;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The application: holds the loaded data bundle, the chosen station, the pending deep link, the
 * location provider and the current route for every screen.
 */
public class GlobalData extends Application {
    public static GlobalData getInstance(Context context) {
        return (GlobalData) context.getApplicationContext();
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
