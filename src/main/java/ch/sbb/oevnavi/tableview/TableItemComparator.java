/*
 * Orders TableItems by a list of string properties in turn, lowercasing both sides and treating a
 * missing property as an empty string; the first non-zero comparison decides, and equality on
 * every key gives 0.
 */
package ch.sbb.oevnavi.tableview;

import java.util.Comparator;

public class TableItemComparator implements Comparator<TableItem> {

    private final TableItemProperty[] keys;


    public TableItemComparator(TableItemProperty key) {
        this.keys = new TableItemProperty[]{key};
    }

    /**
     * The array is kept as passed, not copied.
     */
    public TableItemComparator(TableItemProperty keys[]) {
        this.keys = keys;
    }

    @Override
    public int compare(TableItem o1, TableItem o2) {
        for (TableItemProperty key : keys) {
            String s1 = o1.getString(key, "");
            String s2 = o2.getString(key, "");

            int result = s1.toLowerCase().compareTo(s2.toLowerCase());
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
