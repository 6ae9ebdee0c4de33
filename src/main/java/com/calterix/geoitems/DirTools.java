package com.calterix.geoitems;

import android.content.Context;

import java.io.File;

/**
 * Cache directories: one per revision of the served data, under the app's cache directory, so a
 * new revision never reuses files of an older one. Revision 0 holds the fixed files.
 */
public class DirTools {

    /**
     * Returns the directory's path (created if absent); callers append "/" and a file name.
     */
    public static String getRevisionDir(Context context, long revision) {
        File dir = new File(context.getCacheDir(), "rev_" + revision);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
