/*
 * Feeds a pager from an ordered list of PageInfo entries. The count, fragment and width all come
 * from the entry at each position, and every title is empty.
 */
package ch.sbb.oevnavi.general;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PageInfo> pageInfos = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * add and clear do not call notifyDataSetChanged, so callers must call it before the pager
     * reflects the new list.
     */
    public void add(PageInfo pageInfo) {
        this.pageInfos.add(pageInfo);
    }

    public void clear() {
        this.pageInfos.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return this.pageInfos.get(position).fragment;
    }

    @Override
    public int getCount() {
        return this.pageInfos.size();
    }

    @Override
    public float getPageWidth(int position) {
        return this.pageInfos.get(position).pageWidth;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
