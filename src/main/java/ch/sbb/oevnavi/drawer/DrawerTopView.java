/*
 * Displays the drawer header's headline, taken from the DrawerTopHeadline property of its
 * TableItem.
 */
package ch.sbb.oevnavi.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

public class DrawerTopView extends RelativeLayout {

    public DrawerTopView(Context context) {
        super(context);
    }

    public DrawerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableItem tableItem;

    /**
     * Calls updateView at once, which needs text1 to be inflated already; a missing headline shows
     * an empty string.
     */
    public void setTableItem(TableItem tableItem) {
        this.tableItem = tableItem;
        this.updateView();
    }

    private void updateView() {
        if (this.tableItem != null) {
            TextView textView = (TextView)this.findViewById(R.id.text1);
            textView.setText(this.tableItem.getString(TableItemProperty.DrawerTopHeadline, ""));
        }
    }

    /**
     * Refreshes once the children exist, so an item already placed in the public field is shown;
     * with no item nothing changes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.updateView();
    }
}
