/*
 * Picks the app language from the device locale settings, limited to the supported codes, with
 * "de" as the fallback. On API 24 and later it walks the user's locale list in order of preference
 * and returns the first one whose language is supported. On older devices only the single system
 * configuration locale is checked.
 */
package ch.sbb.spc;

import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

final class LanguageHelper {
    /**
     * Supported codes; their order only decides ties within a single locale, not which locale
     * wins.
     */
    private static String[] languages = new String[]{"de", "fr", "it", "en"};
    private static String defaultLanguage = "de";

    private LanguageHelper() {
    }

    /**
     * Example: a locale list of en-US then fr-CH gives "en", because en-US is checked first even
     * though "fr" comes earlier in the array.
     */
    public static String getLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            for (int i = 0; i < localeList.size(); i++) {
                Locale locale = localeList.get(i);
                for (String language : languages) {
                    // Comparing through Locale.getLanguage normalises both sides the same way.
                    Locale swissPassLocale = new Locale(language);
                    if (locale.getLanguage().equals(swissPassLocale.getLanguage())) {
                        return language;
                    }
                }
            }
        } else {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            for (String language : languages) {
                Locale swissPassLocale = new Locale(language);
                if (locale.getLanguage().equals(swissPassLocale.getLanguage())) {
                    return language;
                }
            }
        }

        return defaultLanguage;
    }
}
