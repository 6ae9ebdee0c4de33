package ch.sbb.oevnavi.data;

import java.util.Comparator;

/**
 * Orders locations by their info item's SORT property, ignoring case, so "a" and "B" sort as "a"
 * before "B". Each location needs info set.
 */
public class AppLocationComparator implements Comparator<AppLocation> {
    @Override
    public int compare(AppLocation o1, AppLocation o2) {
        String sort1 = o1.info.getProperty("SORT");
        String sort2 = o2.info.getProperty("SORT");
        return sort1.toLowerCase().compareTo(sort2.toLowerCase());
    }

}
