/*
 * A LinearLayout subclass with only the two constructors used for code and XML inflation, adding
 * no behaviour.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WhiteSpacing extends LinearLayout {
    public WhiteSpacing(Context context) {
        super(context);
    }

    public WhiteSpacing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
