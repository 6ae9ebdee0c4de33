/*
 * Case-insensitive substring matching of one search string, or any of several, against a
 * space-separated filter. Every non-empty word of the filter must occur. A null or empty filter
 * matches everything.
 */
package ch.sbb.oevnavi.pois;

public class FilterTools {

    public static boolean fullfillsFilter(String searchString, String filter) {
        if (filter == null || filter.length() == 0) {
            return true; //filter is not applied
        }
        // Split only when a space is present; repeated spaces give empty parts, for example "gare
        // café" gives ["gare", "", "café"], and those parts are skipped later.
        String[] filterParts = {filter};
        if (filter.contains(" ")) {
            filterParts = filter.split(" ");
        }
        if (includesFilter(searchString, filterParts)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean fullfillsFilter(String[] searchStrings, String filter) {
        if (filter == null || filter.length() == 0) {
            return true; //filter is not applied
        }
        String[] filterParts = {filter};
        if (filter.contains(" ")) {
            filterParts = filter.split(" ");
        }
        // All words must occur within the same string; for example {"Kiosk", "Bern"} does not
        // match "kiosk bern", while {"Kiosk Bern"} does.
        for (String searchString : searchStrings) {
            if (includesFilter(searchString, filterParts)) {
                return true;
            }
        }
        return false;
    }

    private static boolean includesFilter(String searchString, String[] filterParts) {
        for (String entryPart : filterParts) {
            // Empty parts are ignored, so a filter made only of spaces matches any string.
            if (entryPart.length() == 0) {
                continue;
            }
            if (!includesSingleFilter(searchString, entryPart)) {
                return false;
            }
        }
        return true;
    }

    private static boolean includesSingleFilter(String searchString, String entryPart) {
        if (searchString.toLowerCase().contains(entryPart.toLowerCase())) {
            return true;
        }
        return false;
    }

}
