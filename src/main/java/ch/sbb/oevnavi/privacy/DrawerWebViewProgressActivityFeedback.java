package ch.sbb.oevnavi.privacy;

import android.app.Activity;
import android.content.Intent;

/**
 * The drawer's feedback page: the same web view with progress, as a screen of its own.
 */
public class DrawerWebViewProgressActivityFeedback extends DrawerWebViewProgressActivity {

    public static void showWith(Activity activity, String url) {
        activity.startActivity(new Intent(activity, DrawerWebViewProgressActivityFeedback.class).putExtra("URL", url));
    }
}
