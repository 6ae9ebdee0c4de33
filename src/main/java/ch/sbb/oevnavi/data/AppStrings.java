/*
 * Looks up display text for a key. If AppData is not loaded it returns the key. In debug mode it
 * uses the string IDs, otherwise the texts, and literal backslash-n becomes the line separator.
 * Keys not found there fall back to an Android string resource with that name, and then to the key
 * itself.
 */
package ch.sbb.oevnavi.data;

import android.content.Context;

import ch.sbb.oevnavi.debug.DebugInfo;

public class AppStrings {
    public static String getLCIDString(Context context, String key) {
        AppData appData = AppData.getInstance(context);

        if(appData == null) {
            return key;
        }

        if(DebugInfo.getDisplayLCIDs(context)) {
            if(appData != null){
                if(appData.stringIDsByKey.containsKey(key)) {
                    String value = appData.stringIDsByKey.get(key);
                    value = value.replace("\\n", System.getProperty("line.separator"));
                    return value;
                }
            }
        }else {
            if(appData != null){
                if(appData.stringsByKey.containsKey(key)) {
                    String value = appData.stringsByKey.get(key);
                    value = value.replace("\\n", System.getProperty("line.separator"));
                    return value;
                }
            }
        }

        // getIdentifier returns 0 when the package has no string resource with this name.
        int id = context.getResources().getIdentifier(key, "string", "ch.sbb.oevnavi");

        if(id != 0) {
            return context.getString(id);
        }

        return key;
    }
}
