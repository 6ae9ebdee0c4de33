/*
 * Pairs a pager fragment with its page width, which is always a full page (1).
 */
package ch.sbb.oevnavi.general;

import androidx.fragment.app.Fragment;

public class PageInfo {
    public final Fragment fragment;
    public final float pageWidth;
    public PageInfo(Fragment fragment) {
        this.fragment = fragment;
        this.pageWidth = 1f;
    }
}
