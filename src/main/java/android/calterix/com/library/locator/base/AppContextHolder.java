/*
 * Lazily created singleton holding the application context; getAppContext returns null until init
 * runs.
 */
package android.calterix.com.library.locator.base;

import android.content.Context;

public class AppContextHolder {

    private static AppContextHolder instance = null;
    private Context appContext = null;

    public static AppContextHolder getInstance() {
        if(instance == null) {
            instance = new AppContextHolder();
        }

        return instance;
    }

    private AppContextHolder() {}

    public void init(Context context) {
        // Keeps the application context rather than the passed one, so an activity is not held.
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
