package ch.sbb.oevnavi.drawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import ch.sbb.oevnavi.tableview.TableAdapter;

/**
 * The drawer's list view: a RefreshableListView filling this view. It shows the TableAdapter
 * itself, so a list position is the index of the item in the adapter, and hands every item click
 * to the delegate.
 */
public class HeaderListView extends FrameLayout {

    private final RefreshableListView mListView;
    private IonItemClickDelegate delegate;

    public HeaderListView(Activity activity) {
        super(activity);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView = new RefreshableListView(activity);
        mListView.setDivider(null);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (delegate != null) {
                    delegate.onItemClicked(parent, view, position, id);
                }
            }
        });
    }

    public void setDelegate(IonItemClickDelegate delegate) {
        this.delegate = delegate;
    }

    public void setAdapter(TableAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListView getmListView() {
        return mListView;
    }
}
