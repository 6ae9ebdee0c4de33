/*
 * Reads beacon region entries out of a reply by plain string searching, not an XML parser. parse
 * takes the Identifier, ScanIntervalInMSecs and ProximityUUID tag contents of each block into a
 * CLBeaconResult and collects them in the public result field.
 */
package android.calterix.com.library.locator.base.proximity;

public class CLBeaconRegionConfigParser {

    public CLBeaconRegionConfig result;

    public CLBeaconRegionConfigParser() {
    }

    public void parse(String s) {
        CLBeaconRegionConfig ret = new CLBeaconRegionConfig();
        // Set first, so a block missing a tag still leaves the blocks read before it.
        this.result = ret;
        // Each pass cuts s after the first closing block tag, so for a reply with two blocks the
        // loop runs twice and then stops.
        while (s.contains("</CLBeaconRegionConfig>")) {

            CLBeaconResult region = new CLBeaconResult();

            int foundStart, foundEnd;

            // Identifier
            foundStart = s.indexOf("<Identifier>");
            foundEnd = s.indexOf("</Identifier>", foundStart);
            if (foundStart < 0 || foundEnd < 0) return;
            // Skips the 12 characters of the start tag so only the value is taken; the 21 and 15
            // below do the same for their tags.
            foundStart += 12;
            String identifier = "";
            try {
                identifier = s.substring(foundStart, foundEnd);
                region.identifier = identifier;
            } catch (Exception e) {
                e.printStackTrace();
            }


            // scanIntervalInMSecs
            foundStart = s.indexOf("<ScanIntervalInMSecs>");
            foundEnd = s.indexOf("</ScanIntervalInMSecs>", foundStart);
            if (foundStart < 0 || foundEnd < 0) return;
            foundStart += 21;
            String scanIntervalInMSecs = "";
            try {
                scanIntervalInMSecs = s.substring(foundStart, foundEnd);
                // A value that is not a number is only logged; the entry is still added with an
                // interval of 0.
                region.scanIntervalInMSecs = Integer.parseInt(scanIntervalInMSecs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Proximity UUID
            foundStart = s.indexOf("<ProximityUUID>");
            foundEnd = s.indexOf("</ProximityUUID>", foundStart);
            if (foundStart < 0 || foundEnd < 0) return;
            foundStart += 15;
            String proximityUUID = "";
            try {
                proximityUUID = s.substring(foundStart, foundEnd);
                region.proximityUUID = proximityUUID;
            } catch (Exception e) {
                e.printStackTrace();
            }

            ret.configs.add(region);

            // next CLBeaconRegionConfig
            int index = s.indexOf("</CLBeaconRegionConfig>");
            // 23 is the length of the closing block tag.
            s = s.substring(index + 23);
        }

        this.result = ret;
    }

}
