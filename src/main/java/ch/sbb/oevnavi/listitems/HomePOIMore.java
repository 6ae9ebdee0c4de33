package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.pois.POIFilter;
import ch.sbb.oevnavi.pois.POISearchActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

/**
 * Zeigt unterhalb der Auswahl von Geschäften in der Section die Option an, alle Geschäfte einsehen zu können
 * ("alle Geschäfte ansehen")
 */
public class HomePOIMore extends LinearLayout {

    private TableItem tableItem;
    private TextView textMore;

    private Button buttonMore;

    /**
     * Constructs a new HomePOIMore.
     * @param context
     */
    public HomePOIMore(Context context) {
        super(context);
    }

    /**
     * Constructs a new instance of HomePOIMore.
     * @param context
     * @param attrs
     */
    public HomePOIMore(Context context, AttributeSet attrs) {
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
                // Measurement is started before the POI screen is launched.
                ATITracker.startLoadTimeMeasurement();

                // call screen POIs
                AppLocation appLocation = AppLocation.getInstance(getContext());
                // STATIONIDS is a ';'-separated list and only the first id is used, for tagging.
                // Example: "A;B" tags "A". A value without ';' is used whole.
                String[] stationIds = appLocation.info.getProperty("STATIONIDS").split(";");
                String stationId = stationIds[0];

                ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen() , stationId , "Alle Geschäfte anzeigen", GestureType.Touch);
                POISearchActivity.show(getContext(), (POIFilter) tableItem.getObject(TableItemProperty.Filter));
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
        // Copies the current text, so it is rerun after every text change.
        buttonMore.setContentDescription(textMore.getText());
    }
}
