/*
 * A LinearLayout subclass that adds nothing but the two constructors used for creation from code
 * and from XML layouts.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShadowSeperator extends LinearLayout {

    public ShadowSeperator(Context context) {
        super(context);
    }

    public ShadowSeperator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
