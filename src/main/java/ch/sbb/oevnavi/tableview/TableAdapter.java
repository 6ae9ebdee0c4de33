/*
 * Backs a list view with a list of TableItems, hands row view creation to TableItemInflater, and
 * adds a sectioned-table layer on top. The sectioned methods treat the list as a flat sequence in
 * which each section starts with one header cell followed by its rows. numberOfSections is fixed
 * at 1 and numberOfRows returns the full item count for any section, so getSection,
 * isSectionHeader and getRowInSection turn a flat position into a section, a header flag and a
 * row. The items list is held by reference and can be swapped with setItems.
 */
package ch.sbb.oevnavi.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.drawer.RefreshableListView;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter {

    private ArrayList<TableItem> items;
    private LayoutInflater inflater;

    /**
     * The inflater comes from the context's system service; the list passed in is stored as is,
     * not copied.
     */
    public TableAdapter(Context context, ArrayList<TableItem> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<TableItem> list) {
        this.items = list;
    }

    public ArrayList<TableItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();

    }

    @Override
    public TableItem getItem(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // still reaches items.get and throws.
        if (items.size() > position) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With nothing to recycle a new view is inflated; otherwise the recycled view is passed to
        // the inflater, and whichever view comes back is returned.
        if (convertView == null) {
            convertView = TableItemInflater.inflateItemView(inflater, convertView, items.get(position));
        } else {
            TableItem item = items.get(position);
            View v = TableItemInflater.inflateItemView(inflater, convertView, item);
            if (convertView.equals(v)) {
                return convertView;
            } else {
                return v;
            }
        }
        return convertView;
    }

    public int numberOfRows(int section) {
        return items.size();
    }

    public Object getRowItem(int section, int row) {
        return null;
    }

    /**
     * Reuses v when given, else inflates the drawer item layout; a missing DrawerItemHeadline
     * property shows as an empty string.
     */
    public View getRowView(int section, int row, View v, ViewGroup parent) {
        final TableItem item;


        if (v == null) {
            v = inflater.inflate(inflater.getContext().getResources().getLayout(R.layout.list_drawer_item), null);
        }
        item = items.get(row);
        // Attach item data to the views
        TextView headline = v.findViewById(R.id.text1);
        headline.setText(item.getString(TableItemProperty.DrawerItemHeadline));

        // Return the completed view to render on screen
        return v;
    }

    public int numberOfSections() {
        return 1;
    }

    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    public int getSectionHeaderViewTypeCount() {
        return 2;
    }

    /**
     * Header types alternate by parity: even sections get type 0, odd ones type 1.
     */
    public int getSectionHeaderItemViewType(int section) {
        return section % 2;
    }

    public View getSectionHeaderView(int section, View v, ViewGroup parent) {
        if (v == null) {
            if (getSectionHeaderItemViewType(section) == 0) {
                v = inflater.inflate(inflater.getContext().getResources().getLayout(R.layout.list_drawer_top), null);
            } else {
                v = inflater.inflate(inflater.getContext().getResources().getLayout(R.layout.list_drawer_top), null);
            }
        }

        // For type 0 the headline comes from the item at index section, so section must be a valid
        // item index.
        if (getSectionHeaderItemViewType(section) == 0) {
            final TableItem item = items.get(section);
            final String headline = item.getString(TableItemProperty.DrawerTopHeadline);
            TextView sectionText = v.findViewById(R.id.text1);
            sectionText.setText(headline);
        } else {
            TextView sectionText = v.findViewById(R.id.text1);
            sectionText.setText("Header for section " + section);
        }

        return v;
    }

    /**
     * Adds up cell counts section by section until the running end passes the position, then steps
     * back one. With a header and 3 rows, section 0 spans 4 cells: for position 2, endPosition
     * goes from 0 to 4 and sectionNumber to 1, the loop stops, and 0 is returned.
     */
    public int getSection(int flattenedPosition) {
        int endPosition = 0;
        int sectionNumber = 0;

        // Loop through sections using numberOfCellsInSection to find the group
        while (endPosition <= flattenedPosition && sectionNumber <= numberOfSections()) {
            endPosition += numberOfCellsInSection(sectionNumber);
            sectionNumber++;
        }
        // the loop increments one too many times
        sectionNumber--;
        return sectionNumber;
    }

    /**
     * One cell for the header when there is one, plus the row count.
     */
    private int numberOfCellsInSection(int section) {
        int count = 0;
        if (hasSectionHeaderView(section))
            count = 1;
        count += numberOfRows(section);
        return count;
    }

    public boolean isSectionHeader(int flattenedPosition) {
        int section = getSection(flattenedPosition);
        if (!hasSectionHeaderView(section)) {
            return false;
        } else {
            // A header sits at the first flat position of its section, which is the count of all
            // cells before it; with one section that is 0.
            int positionInSection = numberOfCellsBeforeSection(section);
            return positionInSection == flattenedPosition;
        }
    }

    protected int numberOfCellsBeforeSection(int section) {
        int count = 0;
        // Capped at numberOfSections, so a section index past the end counts only the sections
        // that exist.
        for (int i = 0; i < Math.min(numberOfSections(), section); i++) {
            count += numberOfCellsInSection(i);
        }
        return count;
    }

    /**
     * Example with a header and 3 rows: position 2 is in section 0, minus 0 cells before gives 2,
     * minus 1 for the header gives row 1; position 0, the header, gives -1.
     */
    public int getRowInSection(final int flattenedPosition) {
        final int section = getSection(flattenedPosition);
        int row = flattenedPosition - numberOfCellsBeforeSection(section);
        if (hasSectionHeaderView(section)) {
            row--;
        }
        return row;
    }

    /**
     * Finds the visible child for the item at index row by comparing references across the visible
     * positions; the child index is the list position minus the first visible position.
     */
    public void remove(int row, RefreshableListView list) {
        TableItem item = items.get(row);

        int currentAnimatedItemX = list.getFirstVisiblePosition();
        int currentAnimatedItemY = list.getLastVisiblePosition();
        View convertView = null;
        for (int i = currentAnimatedItemX; i <= currentAnimatedItemY; i++) {
            if (item == list.getItemAtPosition(i)) {
                convertView = list.getChildAt(i - currentAnimatedItemX);
                break;
            }
        }

        // Returns early when the item is not on screen.
        if (convertView == null) {
            return;
        }
        convertView.getLayoutParams();
    }


}
