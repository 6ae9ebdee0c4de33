package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;

/**
 * Zeigt in der Newsliste die Info-Box an
 */
public class HomeNewsInfo extends LinearLayout {

    private TableItem tableItem;

    /**
     * Constructs a new HomeNewsInfo.
     * @param context
     */
    public HomeNewsInfo(Context context) {
        super(context);
    }

    /**
     * Constructs a new HomeNewsInfo.
     * @param context
     * @param attrs
     */
    public HomeNewsInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method is called when the view is being inflated.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
    }

    /**
     * Sets the table item this control is bound to. The string of the table item is shown in the info text.
     * @param tableItem
     */
    public void setTableItem(TableItem tableItem) {
        // tableItem.obj must be a String (or null), or the cast below throws.
        this.tableItem = tableItem;

        // display text
        TextView textInfo = (TextView) findViewById(R.id.news_info_text);
        textInfo.setText((String)tableItem.obj);
    }
}
