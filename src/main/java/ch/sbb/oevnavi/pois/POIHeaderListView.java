package ch.sbb.oevnavi.pois;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * The POI search list: a ListView filling this view that shows the POITableAdapter's rows. The
 * rows handle their own taps.
 */
public class POIHeaderListView extends FrameLayout {

    private final ListView listView;

    public POIHeaderListView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView(context);
        listView.setDivider(null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(POITableAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
