/*
 * Supplies one IntroFragment per intro page. Each fragment gets the page index and the item's
 * PICTURE_ANDROID value as arguments, so the state pager can recreate it from those arguments
 * alone.
 */
package ch.sbb.oevnavi.intro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;

public class IntroAdapter extends FragmentStatePagerAdapter {

	private ArrayList<GeoItem> items;
	private int size = 0;

	/**
	 * sizeItems drives getCount and must not exceed items.size(), or getItem fails on the
	 * out-of-range index.
	 */
	public IntroAdapter(FragmentManager supportFragmentManager, int sizeItems, ArrayList<GeoItem> items) {
		super(supportFragmentManager);
		this.size = sizeItems;
		this.items = items;
	}

	@Override
	public Fragment getItem(int index) {
		IntroFragment fragment = new IntroFragment();
		GeoItem item = items.get(index);
		String url = item.getProperty("PICTURE_ANDROID");
		final int bundleCount = 2;
		Bundle arguments = new Bundle(bundleCount);
		arguments.putInt("index", index);
		arguments.putString("url", url);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public int getCount() {
		return size;
	}

}
