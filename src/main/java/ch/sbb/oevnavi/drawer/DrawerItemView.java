/*
 * Displays one drawer entry's label, taken from the DrawerItem_Label property of its TableItem.
 */
package ch.sbb.oevnavi.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

public class DrawerItemView extends RelativeLayout {

    public DrawerItemView(Context context) {
        super(context);
    }

    public DrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableItem tableItem;

    /**
     * Call this only after the view's children are inflated, since updateView looks up text1
     * inside this view. A null item leaves the text as it was, and a missing label shows an empty
     * string.
     */
    public void setTableItem(TableItem tableItem) {
        this.tableItem = tableItem;
        this.updateView();
    }

    private void updateView() {
        if (this.tableItem != null) {
            TextView textView = (TextView)this.findViewById(R.id.text1);
            textView.setText(this.tableItem.getString(TableItemProperty.DrawerItem_Label, ""));
        }
    }

}
