package ch.sbb.oevnavi.pois;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The text match of the POI search and its keywords: every word, in any case, within one field. */
public class FilterToolsTest {
    private static final String[] BAKERY = {"Corner Bakery", "bread croissant sandwich coffee"};

    @Test
    public void everyWordMustOccurInOneOfTheFields() {
        assertTrue(FilterTools.fullfillsFilter(BAKERY, "CROISSANT  coff"));
        assertTrue(FilterTools.fullfillsFilter(BAKERY, ""));
        assertFalse(FilterTools.fullfillsFilter(BAKERY, "bakery coffee"));
        assertFalse(FilterTools.fullfillsFilter("pharmacy", "pharmacies"));
    }
}
