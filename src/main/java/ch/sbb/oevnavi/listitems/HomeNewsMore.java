package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

/**
 * Zeigt ganz unten in der Newsliste den button "Weitere anzeigen" an, um weitere News
 * angezeigt zu bekommen.
 */
public class HomeNewsMore extends LinearLayout {

    private TableItem tableItem;
    private TextView textMore;

    private Button buttonMore;

    /**
     * Constructs a new HomeNewsMore.
     * @param context
     */
    public HomeNewsMore(Context context) {
        super(context);
    }

    /**
     * Constructs a new instance of HomeNewsMore.
     * @param context
     * @param attrs
     */
    public HomeNewsMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method is called when the view is being inflated.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // Looked up at inflate so setupAccessibility can run before any table item is bound.
        textMore = (TextView) findViewById (R.id.textMore);
        buttonMore = (Button) findViewById (R.id.buttonMore);

        buttonMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen() , null , "Mehr anzeigen", GestureType.Touch);
                LocationHomeActivity.getInstance().incDisplayedNews();
            }
        });

        setupAccessibility();
    }

    /**
     * Updates all views based on the tableItem.
     */
    private void updateView() {
        textMore = (TextView) findViewById (R.id.textMore);
        buttonMore = (Button) findViewById (R.id.buttonMore);

        // text
        String text = (String)tableItem.obj;
        // tableItem.obj must be a String, or the cast above throws.
        textMore.setText(text);

        // Rerun after setText because the description is a copy of the text at call time.
        setupAccessibility();
    }

    /**
     * Sets the table item this control is bound to. Updates automaticly the view.
     * @param tableItem
     */
    public void setTableItem(TableItem tableItem) {
        this.tableItem = tableItem;
        updateView();
    }

    /**
     * Adds accessibility content descriptions to all controls.
     */
    private void setupAccessibility() {
        // Copies the current text. A later text change does not update the description unless this
        // runs again.
        buttonMore.setContentDescription(textMore.getText());
    }
}
