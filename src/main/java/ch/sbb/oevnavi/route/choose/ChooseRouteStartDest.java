/*
 * A tappable row that shows a start or destination caption and the chosen place name, and opens
 * ChooseWaypointActivity for that side when clicked. setMode sets both the localized caption and
 * the mode later sent as the request code. setSelection shows the picked point's display name.
 */
package ch.sbb.oevnavi.route.choose;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.tagging.ATITracker;

public class ChooseRouteStartDest extends LinearLayout {

    static public final int MODE_START = 1;
    static public final int MODE_DEST = 2;

    private int mode = 0;

    private TextView labelFromTo;
    private TextView labelValue;

    public ChooseRouteStartDest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseRouteStartDest(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        labelFromTo = (TextView)findViewById(R.id.labelFromTo);
        labelValue  = (TextView)findViewById(R.id.labelValue);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseRouteStartDest.this.onClick();
            }
        });


    }

    private void onClick() {
        // Any mode other than MODE_DEST, including the initial 0, launches as START. The mode
        // itself becomes the request code, so the caller's result handler can tell start (1) from
        // destination (2).
        String tag = (mode == MODE_DEST) ? "DEST" : "START";

        ATITracker.startLoadTimeMeasurement();

        // The cast requires this view's context to be an Activity.
        ChooseWaypointActivity.show( (Activity)this.getContext(), mode, tag);
    }

    public void setMode(int _mode) {
        mode = _mode;

        if (mode == MODE_START) {
            labelFromTo.setText(AppStrings.getLCIDString(getContext(), "ROUTE.START"));

        } else if (mode == MODE_DEST)   {
            labelFromTo.setText(AppStrings.getLCIDString(getContext(), "ROUTE.DEST" ));
        }

    }

    public void setSelection(NamedGeoPoint namedGeoPoint) {

        // A null point clears the shown name.
        if (namedGeoPoint == null) {
            labelValue.setText("");
        } else {
            labelValue.setText(namedGeoPoint.displayName);
        }

    }

}
