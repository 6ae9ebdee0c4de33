/*
 * Ordered list of BundleInfo records whose get returns null for an index outside 0 to count minus
 * one instead of throwing.
 */
package com.calterix.webservices;

import java.util.ArrayList;

public class BundleInfos {
    private ArrayList<BundleInfo> bundleInfos = new ArrayList<BundleInfo>();

    public int getCount() {
        return (bundleInfos == null) ? 0 : bundleInfos.size();
    }


    public BundleInfo get(int index) {
        if (index < 0)
            return null;
        if (index >= bundleInfos.size())
            return null;
        return bundleInfos.get(index);
    }

    public void add(BundleInfo bundleInfo) {
        bundleInfos.add(bundleInfo);
    }
}
