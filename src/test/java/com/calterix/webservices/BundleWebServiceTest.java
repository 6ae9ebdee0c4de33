/*
 * Feeds parseBundleInfo one indented answer holding a single BundleInfo and checks that every
 * field is read: location id, name, revision, validity and the key-value property.
 */
package com.calterix.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleWebServiceTest {

    /** An answer laid out with whitespace between its elements reads as a compact one. */
    @Test
    public void bundleInfosReadAcrossWhitespace() {
        BundleInfos infos = new BundleWebService().parseBundleInfo("<GetBundleInfosResult>\n  <BundleInfo>\n"
                + "    <LocationID>101997</LocationID>\n    <BundleName>WifiRefMap</BundleName>\n"
                + "    <BundleState>Found</BundleState>\n    <BundleRevision>7</BundleRevision>\n"
                + "    <Properties>\n      <BundleProperty><Key>K</Key><Value>V</Value></BundleProperty>\n    </Properties>\n"
                + "  </BundleInfo>\n</GetBundleInfosResult>");

        assertEquals(1, infos.getCount());
        BundleInfo info = infos.get(0);
        assertEquals(101997, info.getLocationID());
        assertEquals("WifiRefMap", info.getBundleName());
        assertEquals(7, info.getBundleRevision());
        // With BundleState Found, the info must count as valid.
        assertTrue(info.isValid());
        // K must map to V, so the nested BundleProperty list inside Properties is read as well.
        assertEquals("V", info.getProperty("K", null));
    }
}
