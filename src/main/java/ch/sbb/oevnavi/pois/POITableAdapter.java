/*
 * Feeds the POI search list from a flat list of TableItem rows that the activity replaces with
 * setItems before calling notifyDataSetChanged. getView turns each row into a view through
 * TableItemInflater. A section model of three sections, each with one header and no rows, maps
 * flat indices to sections and supplies the filter header that links back to the activity.
 */
package ch.sbb.oevnavi.pois;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.drawer.RefreshableListView;
import ch.sbb.oevnavi.listitems.POIFilterItem;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemInflater;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import java.util.ArrayList;

public class POITableAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<TableItem> items;
	private POISearchActivity activity;

	public POITableAdapter(POISearchActivity activity, ArrayList<TableItem> items)
	{
		this.items = items;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ArrayList<TableItem> items)
	{
		this.items = items;
	}

	public ArrayList<TableItem> getItems()
	{
		return items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}


	@Override
	public TableItem getItem(int position)
	{
		// An index past the end returns null instead of throwing.
		if (items.size() > position)
		{
			return items.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled views go to TableItemInflater, which may reuse them or return a new view for a
		// different row type.
		if (convertView == null)
		{
			convertView = TableItemInflater.inflateItemView(this.inflater, convertView, items.get(position));
			return convertView;
		}

		TableItem item = items.get(position);

		View view = TableItemInflater.inflateItemView(this.inflater, convertView, item);

		if(convertView.equals(view))
		{
			return convertView;
		}
		else
		{
			return view;
		}
	}

	public Object getRowItem(int section, int row)
	{
		return null;
	}

	public View getRowView(int section, int row, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(inflater.getContext().getResources().getLayout(R.layout.list_drawer_item), null);
		}

		TableItem item = items.get(row);

		TextView headline = (TextView) convertView.findViewById(R.id.text1);
		headline.setText(item.getString(TableItemProperty.DrawerItemHeadline));

		return convertView;
	}


	public int numberOfRows(int section)
	{
		return 0;
	}

	public int numberOfSections()
	{
		return 3;
	}
	


	public int getSectionHeaderItemViewType(int section)
	{
		// Only type 3 yields a header view. With three sections, that type is reached only when
		// getSection returns 3.
		return section % 4;
	}

	public int getSectionHeaderViewTypeCount() {
		return 3;
	}

	/**
	 * gibt true zurück, wenn für die section ein Header vorhanden ist
	 */
	public boolean hasSectionHeaderView(int section)
	{
		return true;
	}


	public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
	{
		if (getSectionHeaderItemViewType(section) == 0)
		{
			return null;
		}
		else if (getSectionHeaderItemViewType(section) == 1)
		{
			return null;
		}
		else if (getSectionHeaderItemViewType(section) == 2)
		{
			return null;
		}
		else if (getSectionHeaderItemViewType(section) == 3)
		{
			convertView =  inflater.inflate(inflater.getContext().getResources().getLayout(R.layout.list_filter_item), null);
			POIFilterItem filter = (POIFilterItem) convertView;

			filter.setSelectedFilter(activity.getSelectedFilter());
			filter.setFilterDelegate(activity.getISelectFilterDelegate());

		}

		return convertView;

	}

	/**
	 * Adds one cell per section until the count passes row, then steps back one section. Each
	 * section has one cell, so rows 0, 1 and 2 map to sections 0, 1 and 2. Any row from 3 upward
	 * stops at the section bound and gives 3.
	 */
	public int getSection(int row)
	{
		int section = 0;

		int cells = 0;

		while (cells <= row && section <= numberOfSections())
		{
			cells += numberOfCellsInSection(section);

			section += 1;
		}

		section -= 1;

		return section;
	}

	private int numberOfCellsInSection(int section)
	{
		int cells = numberOfRows(section);

		if (hasSectionHeaderView(section))
		{
			cells += 1;
		}

		return cells;
	}


	public boolean isSectionHeader(int index)
	{
		int section = getSection(index);

		if (hasSectionHeaderView(section) && numberOfCellsBeforeSection(section) == index)
		{
			return true;
		}

		return false;
	}

	protected int numberOfCellsBeforeSection(int section)
	{
		int cells = 0;

		for (int i = 0; i < Math.min(numberOfSections(), section); i += 1)
		{
			cells += numberOfCellsInSection(i);
		}

		return cells;
	}

	/**
	 * Subtracts the cells before the section and the header itself. Since every section is a lone
	 * header, indices 0 to 2 all give -1.
	 */
	public int getRowInSection(int index)
	{
		int section = getSection(index);
		int row = index - numberOfCellsBeforeSection(section);

		if (hasSectionHeaderView(section))
		{
			row -= 1;
		}

		return row;
	}

	/**
	 * Finds the visible child showing the same TableItem instance, offsetting by the first visible
	 * position to get the child index. The item list itself is not changed.
	 */
	public void remove(int position, final RefreshableListView list)
	{
		//get object that we want to delete
		final TableItem removeObject = this.items.get(position);
		//get view to delete

		int firstVisiblePosition = list.getFirstVisiblePosition();
		int lastVisiblePosition = list.getLastVisiblePosition();
		View viewDeleted = null;
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++)
		{
			if (removeObject == list.getItemAtPosition(i))
			{
				viewDeleted = list.getChildAt(i - firstVisiblePosition);
				break;
			}
		}

		if (viewDeleted != null)
		{
			viewDeleted.getLayoutParams();
		}
	}
}
