/*
 * Bridges the drag adapter and PersonalizationCache. writePersonalization snapshots the adapter's
 * current order and checkbox flags into Personalization records keyed by uid. personalizeGeoItems
 * rebuilds a sorted list for a new set of GeoItems from the records stored under the same key.
 * Items with a stored record keep their saved position and visibility. Other items get sort -1 and
 * a visibility taken from INITIAL_HIDDEN.
 */
package ch.sbb.oevnavi.personalization;

import android.content.Context;

import androidx.core.util.Pair;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PersonalizationUtil {
    public static void writePersonalization(Context context, PersonalizationAdapter adapter, String key) {
        // Returns without writing anything when there is no adapter or no usable key.
        if (adapter == null || key == null || key.isEmpty()) {
            return;
        }

        HashMap<String, Personalization> personalizationToCache = new HashMap<>();

        List<Pair<Long, PersonalizedGeoItem>> items = adapter.getmItemList();
        ArrayList<PersonalizedGeoItem> geoItems = new ArrayList<>();

        for(Pair<Long, PersonalizedGeoItem> item : items) {
            geoItems.add(item.second);
        }

        // For a DragItemAdapter this is the size of mItemList, so it matches geoItems' length.
        int size = adapter.getItemCount();

        // persist changes
        for (int i = 0; i < size; i++) {
            PersonalizedGeoItem currentPersonalizedGeoItem = geoItems.get(i);

            // The row's index in the adapter's current order becomes the stored sort value, so a
            // list dragged into the order C, A, B is saved as C=0, A=1, B=2.
            Personalization personalization = new Personalization(
                    currentPersonalizedGeoItem.getGeoItem().getUid().toString(),
                    i,
                    currentPersonalizedGeoItem.getPersonalization().isVisible()
            );

            personalizationToCache.put(personalization.getUid(), personalization);
        }

        PersonalizationCache personalizationCache = new PersonalizationCache(context);
        // Because the cache merges, uids that are no longer in the adapter keep their previously
        // stored records.
        personalizationCache.cachePersonalization(key, personalizationToCache);
    }

    /**
     * This method matches the cached personalization against the passed items and returns
     * a list of personalized (and sorted) geoItems
     */
    public static ArrayList<PersonalizedGeoItem> personalizeGeoItems(Context context, String key, ArrayList<GeoItem> items) {
        ArrayList<PersonalizedGeoItem> personalizedGeoItems = new ArrayList<>();
        ArrayList<GeoItem> freshGeoItems = new ArrayList<>();
        HashMap<String, Personalization> personalization = new PersonalizationCache(context).getCachedPersonalization(key);

        // Items whose uid has a stored record are restored directly; all others are treated as new
        // and handled below.
        for (int i = 0; i < items.size(); i++) {
            Personalization currentPers = personalization.get(items.get(i).getUid().toString());

            if (currentPers != null) {
                personalizedGeoItems.add(new PersonalizedGeoItem(items.get(i), currentPers));
            } else {
                freshGeoItems.add(items.get(i));
            }
        }

        // New items that have a numeric SORT come first in ascending order, and those without SORT
        // follow. For example, SORT values "2", "", "1" order as "1", "2", "". A non-numeric SORT
        // makes Integer.parseInt throw NumberFormatException.
        Collections.sort(freshGeoItems, new Comparator<GeoItem>() {
            @Override
            public int compare(GeoItem lhs, GeoItem rhs) {
                String leftSort = lhs.getProperty("SORT"), rightSort = rhs.getProperty("SORT");

                if (leftSort == null || leftSort.isEmpty()) {
                    return (rightSort == null || rightSort.isEmpty()) ? 0 : 1;
                } else {
                    Integer left = Integer.parseInt(leftSort);
                    if (rightSort == null || rightSort.isEmpty()) {
                        return -1;
                    } else {
                        Integer right = Integer.parseInt(rightSort);

                        return left.compareTo(right);
                    }
                }
            }
        });

        int size = freshGeoItems.size();

        for (int i = 0; i < size; i++) {
            GeoItem currentItem = freshGeoItems.get(i);
            String isHiddenProperty = currentItem.getProperty("INITIAL_HIDDEN");
            Personalization itemPersonalization;

            // Only a case-insensitive "true" hides a new item; any other value, or no property,
            // leaves it visible.
            if (isHiddenProperty != null && isHiddenProperty.toLowerCase().equals("true")) {
                // Sort -1 places new items before every stored item, since stored sorts start at
                // 0.
                itemPersonalization = new Personalization(currentItem.getUid().toString(), -1, false);
            } else {
                itemPersonalization = new Personalization(currentItem.getUid().toString(), -1, true);
            }

            personalizedGeoItems.add(new PersonalizedGeoItem(currentItem, itemPersonalization));
        }

        // Collections.sort is stable, so items with equal sort keep their insertion order. For
        // example, stored A=0 and B=1 plus new items C and D give C, D, A, B, with C and D in
        // their SORT order.
        Collections.sort(personalizedGeoItems);

        return personalizedGeoItems;
    }
}
