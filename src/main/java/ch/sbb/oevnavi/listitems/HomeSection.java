package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.tableview.TableItem;

/**
 * Zeigt den Titel einer Section an
 */
public class HomeSection extends LinearLayout {

    private TableItem tableItem;

    /**
     * Constructs a new HomeSection.
     * @param context
     */
    public HomeSection(Context context) {
        super(context);
    }

    /**
     * Constructs a new HomeSection.
     * @param context
     * @param attrs
     */
    public HomeSection(Context context, AttributeSet attrs) {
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
     * Sets the table item this control is bound to. Updates automaticly the view.
     * @param tableItem
     */
    public void setTableItem(TableItem tableItem) {
        this.tableItem = tableItem;

        TextView labelTitle = (TextView) findViewById(R.id.labelTitle);
        // tableItem.obj must be a String, or the cast throws.
        labelTitle.setText((String) tableItem.obj);

        // append the localized header hint to the title
        String headerTitle = (String)tableItem.obj + " " + AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.HEADER");
        // Only screen readers get the suffix; the visible label stays the plain title. Example:
        // title "Shops" becomes "Shops " followed by the ACCESSIBILITY.HEADER string.
        labelTitle.setContentDescription(headerTitle);
    }
}
