package ch.sbb.oevnavi.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.preference.PreferenceManager;

/**
 * Keeps the last stored version number and the onboarding flag in default SharedPreferences. Each
 * method first makes sure AppContextHolder holds a context.
 */
public class StartupChecker {

	/**
	 * Caches the onboarding flag after the first successful read; firstTimeUser updates it.
	 */
	public static Boolean isFirstStart = null;
	
	// Get version number if a new version of app is installed
	public int getLastVersionNumber(Context context) {
		try {
			//initialize app context for SharedPreferences 
	        if (AppContextHolder.getInstance().getAppContext() == null) {
	        	AppContextHolder.getInstance().init(context);
	        }
			
			// -1 means no version was stored yet; read errors also return -1.
			final int sizeNone = -1;
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getInstance().getAppContext());
			return prefs.getInt("NEWVERSION", sizeNone);
		} catch (Exception e) {
			return -1;
		}
	}


	public void putVersionNumber(Context context, int number) {
		try {
			//initialize app context for SharedPreferences 
		    if (AppContextHolder.getInstance().getAppContext() == null) {
		       	AppContextHolder.getInstance().init(context);
		    }

			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
			// commit writes synchronously. Any failure is swallowed, so the caller gets no signal.
			prefs.edit().putInt("NEWVERSION", number).commit();
		} catch (Exception e) {
		}
	}
	// Get if it is first time the app is opened or not
	public boolean isFirstTimeUser(Context context) {
		if(isFirstStart!=null) {
			return isFirstStart.booleanValue();
		}

		try {
			
			// initialize app context for SharedPreferences
			if (AppContextHolder.getInstance().getAppContext() == null) {
				AppContextHolder.getInstance().init(context);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getInstance().getAppContext());
			// A missing key defaults to true, so a fresh install counts as a first start. On an
			// error, false is returned and nothing is cached.
			isFirstStart = prefs.getBoolean("ONBOARDING", true);
			return isFirstStart.booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	// store whether the onboarding is still to be shown
	public void firstTimeUser(Context context, boolean isFirstTimeUser) {
		try {
			
			// initialize app context for SharedPreferences
			if (AppContextHolder.getInstance().getAppContext() == null) {
				AppContextHolder.getInstance().init(context);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean("ONBOARDING", isFirstTimeUser).commit();
			isFirstStart = isFirstTimeUser;
		} catch (Exception e) {
		}

	}
}
