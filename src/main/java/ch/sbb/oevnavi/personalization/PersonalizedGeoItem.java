/*
 * Pairs a GeoItem with its Personalization and orders such pairs by the Personalization's sort
 * value alone. PersonalizationUtil relies on this ordering to arrange the personalized list.
 */
package ch.sbb.oevnavi.personalization;

import com.calterix.geoitems.GeoItem;

import java.io.Serializable;

public class PersonalizedGeoItem implements Serializable, Comparable<PersonalizedGeoItem> {
    private GeoItem geoItem;
    private Personalization personalization;

    public PersonalizedGeoItem(GeoItem geoItem, Personalization personalization) {
        this.geoItem = geoItem;
        this.personalization = personalization;
    }

    public GeoItem getGeoItem() {
        return geoItem;
    }

    public void setGeoItem(GeoItem geoItem) {
        this.geoItem = geoItem;
    }

    public Personalization getPersonalization() {
        return personalization;
    }

    public void setPersonalization(Personalization personalization) {
        this.personalization = personalization;
    }

    /**
     * Ascending by sort; the uid plays no part, and equal sorts compare as 0, so a stable sort
     * keeps their existing relative order.
     */
    @Override
    public int compareTo(PersonalizedGeoItem o) {
        if (personalization.getSort() < o.personalization.getSort()) {
            return -1;
        } else if (personalization.getSort() == o.personalization.getSort()) {
            return 0;
        } else {
            return 1;
        }
    }
}
