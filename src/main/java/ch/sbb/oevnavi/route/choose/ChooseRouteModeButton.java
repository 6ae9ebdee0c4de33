/*
 * A route-mode toggle row whose icon and time label reflect two independent settings, mode (active
 * or inactive) and kind (normal or accessible). setMode and setKind each store their value and
 * call updateCtrl, which picks one of four drawables and restyles the label. The setMinutes
 * overloads turn a duration into text for setText. setText uses the label taken in
 * onFinishInflate, so it works only after inflation from a layout holding labelTime and imageIcon.
 */
package ch.sbb.oevnavi.route.choose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;

public class ChooseRouteModeButton extends LinearLayout {

    static public final int MODE_ACTIVE = 1;
    static public final int MODE_INACTIVE = 2;

    static public final int KIND_NORMAL = 1;
    static public final int KIND_ACCESS = 2;

    /**
     * These defaults are only stored; the icon and label style are not applied until setMode or
     * setKind is first called.
     */
    private int mode = MODE_ACTIVE;
    private int kind = KIND_NORMAL;


    private ImageView imageIcon;
    private TextView labelTime;

    public ChooseRouteModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseRouteModeButton(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageIcon = (ImageView)findViewById(R.id.imageIcon);
        labelTime = (TextView)findViewById(R.id.labelTime);

    }

    public void setMode(int _mode) {

        mode = _mode;
        updateCtrl();

    }

    public void setKind(int _kind) {
        kind = _kind;
        updateCtrl();
    }

    private void updateCtrl() {

        int imageResource;

        // The four mode/kind combinations map one-to-one to drawables. Any mode other than
        // MODE_ACTIVE counts as inactive and any kind other than KIND_ACCESS counts as normal, so
        // setMode(0) shows an unselected icon.
        if (mode == MODE_ACTIVE) {
            if (kind == KIND_ACCESS) {
                imageResource= R.drawable.route_access_selected;
            } else {
                imageResource= R.drawable.route_normal_selected;
            }
        } else {
            if (kind == KIND_ACCESS) {
                imageResource = R.drawable.route_access_unselected;
            } else {
                imageResource = R.drawable.route_normal_unselected;
            }
        }


        imageIcon = (ImageView)findViewById(R.id.imageIcon);
        imageIcon.setImageResource(imageResource);

        labelTime = (TextView)findViewById(R.id.labelTime);
        if (mode == MODE_ACTIVE) {
            int flags = labelTime.getPaintFlags();
            flags = flags | Paint.UNDERLINE_TEXT_FLAG;
            labelTime.setTextColor(Color.parseColor("#000000"));
            labelTime.setPaintFlags(flags);

        } else {

            int flags = labelTime.getPaintFlags();
            // The bit is subtracted only when it is set, because subtracting an absent bit would
            // alter other paint flags instead of clearing the underline.
            if ((flags & Paint.UNDERLINE_TEXT_FLAG) !=0) {
                flags = flags - Paint.UNDERLINE_TEXT_FLAG;
            }
            labelTime.setTextColor(Color.parseColor("#767676"));
            labelTime.setPaintFlags(flags);

        }


    }

    public void setText(String text) {
        labelTime.setText(text);
    }

    public void setMinutes(int minutes) {

        String text = "---";

        // Negative minutes show the placeholder. Otherwise each [x] in the localized template is
        // replaced, so 12 puts 12 in place of every [x].
        if (minutes>=0) {
            text = AppStrings.getLCIDString(getContext(),"ROUTE.MINUTES" );
            text = text.replace("[x]", minutes+"");
        }

        setText(text);
    }

    public void setMinutes( String minutes) {

        String text = "---";

        // An empty string shows the placeholder. The argument must not be null, since length() is
        // called on it.
        if (minutes.length() > 0) {
            text = minutes;
        }

        setText(text);
    }


}
