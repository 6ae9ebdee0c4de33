/*
 * Pairs a kind and a payload object with a map of extra values keyed by TableItemProperty. add
 * stores a value and returns the item, so calls can be chained. Each typed getter returns the
 * caller's default when a key is missing and otherwise casts the stored value, so a value of the
 * wrong type raises ClassCastException.
 */
package ch.sbb.oevnavi.tableview;

import java.util.TreeMap;

public class TableItem {

    public final Object obj;
    public final TableItemKind itemKind;

    /**
     * A TreeMap with no comparator needs Comparable keys; adding the same key again replaces the
     * earlier value.
     */
    private TreeMap<TableItemProperty, Object> propertiesByID = new TreeMap<>();


    public TableItem(TableItemKind _itemKind, Object _obj) {
        obj = _obj;
        itemKind = _itemKind;
    }

    public TableItem add(TableItemProperty cellItem, Object value) {
        propertiesByID.put(cellItem, value);
        return this;
    }

    public int getInt(TableItemProperty cellItem, int defaultValue) {
        if (!propertiesByID.containsKey(cellItem)) {
            return defaultValue;
        }
        // A key that is present with a null value fails with NullPointerException on unboxing
        // here; the default is not used.
        return (Integer) propertiesByID.get(cellItem);
    }

    public float getFloat(TableItemProperty cellItem, float defaultValue) {
        if (!propertiesByID.containsKey(cellItem)) {
            return defaultValue;
        }
        return (Float) propertiesByID.get(cellItem);
    }

    public int getInt(TableItemProperty cellItem) {
        return getInt(cellItem, 0);
    }

    public float getFloat(TableItemProperty cellItem) {
        return getFloat(cellItem, 0);
    }

    public String getString(TableItemProperty cellItem, String defaultValue) {
        if (!propertiesByID.containsKey(cellItem)) {
            return defaultValue;
        }
        return (String) propertiesByID.get(cellItem);
    }

    public String getString(TableItemProperty cellItem) {
        return getString(cellItem, "");
    }

    public Object getObject(TableItemProperty cellItem) {
        if (!propertiesByID.containsKey(cellItem)) {
            return null;
        }
        return propertiesByID.get(cellItem);
    }

    /**
     * The primitive default is autoboxed to Boolean on the missing-key path.
     */
    public Boolean getBoolean(TableItemProperty cellItem, boolean defaultValue) {
        if (!propertiesByID.containsKey(cellItem)) {
            return defaultValue;
        }
        return (Boolean) propertiesByID.get(cellItem);
    }

}
