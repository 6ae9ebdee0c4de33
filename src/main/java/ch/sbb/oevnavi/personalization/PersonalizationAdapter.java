/*
 * Adapts a list of id/PersonalizedGeoItem pairs to a draggable list. Each row shows a checkbox
 * image, an icon and an HTML-stripped name. Two pieces of state are shared with
 * PersonalizationUtil.writePersonalization, which reads them back through getmItemList: the list's
 * order after dragging, and each item's Personalization visibility flag, which the checkbox
 * toggles in place. Row ids come from the pair's first value, so the drag library can follow items
 * as they move. Every inflated row view is also kept for getViewAt.
 */
package ch.sbb.oevnavi.personalization;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.station.PersonalizableHomeModuleUtil;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.calterix.geoitems.GeoItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

class PersonalizationAdapter extends DragItemAdapter<Pair<Long, PersonalizedGeoItem>, PersonalizationAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Gains one entry per onCreateViewHolder call, in creation order, and is never cleared.
     */
    private ArrayList<View> views = new ArrayList<>();
    private DragListView tilesList;

    /**
     * setItemList makes the given list the adapter's mItemList, so drags reorder this same list
     * and getmItemList later returns it. The grab handle id and long-press flag are handed to
     * every ViewHolder.
     */
    PersonalizationAdapter(ArrayList<Pair<Long, PersonalizedGeoItem>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, DragListView tilesList) {
        super();
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setItemList(list);
        this.tilesList = tilesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        views.add(view);
        return new ViewHolder(view);
    }

    public List<Pair<Long, PersonalizedGeoItem>> getmItemList() {
        return mItemList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Lets the drag library bind its own per-row state, such as the item id from
        // getUniqueItemId, before the row's content is filled in.
        super.onBindViewHolder(holder, position);

        PersonalizedGeoItem currentPersGeoItem = mItemList.get(position).second;
        GeoItem currentItem = currentPersGeoItem.getGeoItem();
        initCheckBox(holder.displayedCheckBox, currentPersGeoItem);
        setIcon(holder, currentItem);

        holder.textUiName.setText(stripHtml(currentItem.getProperty("NAME")));
    }

    private String stripHtml(String name) {
        Spanned sp;

        // The two-argument Html.fromHtml only exists from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sp = Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY);
        else
            sp = Html.fromHtml(name);

        // After the HTML is turned into text, the literal two-character sequence backslash-n is
        // removed and runs of two or more whitespace characters become one space. For example, the
        // name Foo\n  Bar becomes "Foo  Bar" and then "Foo Bar".
        return sp.toString().replaceAll("\\\\n", "").trim().replaceAll("\\s{2,}", " ").trim();
    }

    /**
     * A non-empty ICON property is loaded through ImageLoader. Otherwise a bundled icon is chosen
     * from the item's uid, and an item with neither shows no icon.
     */
    private void setIcon(ViewHolder holder, GeoItem currentItem) {
        ImageView iconImageView = holder.iconImageView;
        String imageResourceID = currentItem.getProperty("ICON");

        if (imageResourceID != null && imageResourceID.length() != 0) {
            iconImageView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = new ImageLoader(iconImageView);
            imageLoader.loadImage(imageResourceID, 0);
        } else {
            Integer iconResourceID = PersonalizableHomeModuleUtil.uidToIcon(currentItem.getUid().toString());

            if (iconResourceID != null) {
                iconImageView.setVisibility(View.VISIBLE);
                iconImageView.setImageResource(iconResourceID);
            } else {
                // Every branch sets visibility explicitly because holders are recycled, and a row
                // would otherwise keep the previous item's visibility. GONE also frees the icon's
                // space.
                iconImageView.setVisibility(View.GONE);
            }
        }
    }

    private void initCheckBox(ImageView displayed, PersonalizedGeoItem persGeoItem) {
        // Both branches set an image and request layout, so a recycled holder never shows another
        // item's checkbox state.
        if(persGeoItem.getPersonalization().isVisible()) {
            displayed.setImageResource(R.drawable.checked);
            displayed.requestLayout();
        }
        else {
            displayed.setImageResource(R.drawable.checkboxbackground);
            displayed.requestLayout();
        }

        // The listener is replaced on every bind, so it always captures the item currently shown
        // in this row.
        setCheckBoxOnclick(displayed, persGeoItem);
    }

    private void setCheckBoxOnclick(ImageView displayed, PersonalizedGeoItem persGeoItem) {
        displayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared Personalization object itself; writePersonalization
                // later reads this flag, and no adapter notification is needed since the image is
                // updated directly below.
                persGeoItem.getPersonalization().setVisible(!persGeoItem.getPersonalization().isVisible());

                String geoItemName = persGeoItem.getGeoItem().getProperty("NAME");

                if(persGeoItem.getPersonalization().isVisible()) {
                    displayed.setImageResource(R.drawable.checked);

                    // The tracked action reflects the new state: "aktivieren" after switching on,
                    // "deaktivieren" after switching off.
                    ATITracker.addGestureWithName(
                            GestureName.Click,
                            "Personalisierung",
                            geoItemName,
                            "aktivieren",
                            GestureType.Touch
                    );
                }
                else {
                    displayed.setImageResource(R.drawable.checkboxbackground);

                    ATITracker.addGestureWithName(
                            GestureName.Click,
                            "Personalisierung",
                            geoItemName,
                            "deaktivieren",
                            GestureType.Touch
                    );
                }
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // Must stay unique and stable per item while rows move, because the drag library
        // identifies items by this id.
        return mItemList.get(position).first;
    }

    /**
     * Passes the adapter's grab handle id and long-press flag to the library holder, which uses
     * them to start drags.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView displayedCheckBox;
        ImageView iconImageView;
        TextView textUiName;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            displayedCheckBox = itemView.findViewById(R.id.displayedCheckBox);
            iconImageView = itemView.findViewById(R.id.iconImageView);
            textUiName = itemView.findViewById(R.id.textUiName);
        }

        @Override
        public void onItemClicked(View view) {
        }

        /**
         * Reports the long click as handled; a plain click does nothing.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }

    public View getViewAt(int position) {
        // Returns null until at least one row has been inflated.
        if(views != null && !views.isEmpty()) {
            return views.get(position);
        }

        return null;
    }
}
