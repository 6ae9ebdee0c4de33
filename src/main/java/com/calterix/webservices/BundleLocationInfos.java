/*
 * List of BundleLocationInfo that reads itself from a Deserializer: a version check, an item
 * count, then that many items in order. serialize writes nothing and reports success.
 */
package com.calterix.webservices;

import com.calterix.geoitems.Deserializer;

import java.util.ArrayList;

public class BundleLocationInfos extends ArrayList<BundleLocationInfo> {
    private static final long serialVersionUID = 1L;

    public short getSerializeVersion() {
        return 1;
    }

    public boolean serialize() {
        return true;
    }

    public boolean deserialize(Deserializer deserializer) {
        try {
            deserializer.readAndTestVersion(getSerializeVersion());

            int itemCount = deserializer.readCount();
            for(int i = 0; i < itemCount; i++){
                BundleLocationInfo item = new BundleLocationInfo();
                item.deserialize(deserializer);
                add(item);
            }
            return true;
        }
        catch (Exception ex){
            // Any exception yields false; items read before it stay in the list.
            return false;
        }
    }

}
