/*
 * Converts dp to pixels using a display density cached once by applyResolution; before that call,
 * every conversion returns 0.
 */
package ch.sbb.oevnavi.general;

import android.content.Context;

public class ResolutionTools {

    private static float scaleFactor;

    public static void applyResolution(Context context) {
        if (scaleFactor == 0)
            scaleFactor = context.getResources().getDisplayMetrics().density;
    }

    public static float transformDPToPixel(float sizeDP) {
        return sizeDP * scaleFactor;
    }
}
