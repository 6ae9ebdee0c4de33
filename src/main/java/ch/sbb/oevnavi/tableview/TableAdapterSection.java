/*
 * Holds a named section over the inclusive index range startInd to endInd; toString returns the
 * name.
 */
package ch.sbb.oevnavi.tableview;

public class TableAdapterSection {

    public String name;
    public int startInd;
    public int endInd;
    public int sectionInd;

    public boolean containsInd(int ind) {
        if (ind < startInd) return false;
        if (ind > endInd) return false;

        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
