package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Shows a seperator in the home list
 */
public class HomeSeperator extends LinearLayout {

    /**
     * Constructs a new HomeSeperator.
     * @param context
     */
    public HomeSeperator(Context context) {
        // Holds no state or behaviour; its look comes only from the layout it is inflated from.
        super(context);
    }

    /**
     * Constructs a new HomeSeperator.
     * @param context
     * @param attrs
     */
    public HomeSeperator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
