/*
 * Stores, for each personalization key, a map from uid to Personalization as a JSON string in a
 * private SharedPreferences file. The entry name is "PERSONALIZATION_CACHE:" followed by the key.
 * Writes merge into the stored map rather than replace it.
 */
package ch.sbb.oevnavi.personalization;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class PersonalizationCache {
    private static final String LOC_SHARED_PREF_IDENTIFIER = "PERSONALIZATION_CACHE";

    private Context context;

    public PersonalizationCache(Context context) {
        this.context = context;
    }

    public void cachePersonalization(String personalizationKey, HashMap<String, Personalization> personalizationToCache) {
        // Merging: uids in the new map overwrite stored ones, while stored uids absent from the
        // new map keep their old values.
        HashMap<String, Personalization> personalizationFromCache = getCachedPersonalization(personalizationKey);
        personalizationFromCache.putAll(personalizationToCache);

        SharedPreferences preferences = context.getSharedPreferences(LOC_SHARED_PREF_IDENTIFIER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        editor.putString(LOC_SHARED_PREF_IDENTIFIER + ":" + personalizationKey, gson.toJson(personalizationFromCache));
        // commit writes synchronously, so an immediate getCachedPersonalization sees the new
        // value.
        editor.commit();
    }

    public HashMap<String, Personalization> getCachedPersonalization(String personalizationKey) {
        SharedPreferences preferences = context.getSharedPreferences(LOC_SHARED_PREF_IDENTIFIER, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // A missing entry yields "" by default, and Gson returns null for empty input, which is
        // handled below.
        HashMap<String, Personalization> cachedPersonalization = gson.fromJson(preferences.getString(LOC_SHARED_PREF_IDENTIFIER + ":" + personalizationKey, ""), new TypeToken<HashMap<String, Personalization>>() {
        }.getType());

        if (cachedPersonalization == null) {
            // Callers get a mutable map even when nothing is stored, which cachePersonalization
            // relies on for putAll.
            return new HashMap<String, Personalization>();
        }

        return cachedPersonalization;
    }
}
