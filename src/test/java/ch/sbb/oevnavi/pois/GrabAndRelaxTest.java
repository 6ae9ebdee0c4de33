/*
 * Opens the shop web app screen once for a POI of the sample station and once with no POI. Each
 * time it reads the URL that the WebView last loaded through Robolectric's ShadowWebView. After an
 * ordinary page finishes loading the screen stays open. A page finishing at "internal: close" ends
 * it. Tracking is switched off in the app's preferences beforehand, and the first URL reflects
 * this as ga=false.
 */
package ch.sbb.oevnavi.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;

import com.calterix.geoitems.GeoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The shop web app screen: the data's web-app URL with the page for the shop, closed by the page. */
@RunWith(RobolectricTestRunner.class)
public class GrabAndRelaxTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theWebAppOpensTheShopsPageAndThePageClosesIt() throws Exception {
        Context home = POIScreens.openHome();
        GeoItem bakery = AppLocation.getInstance(home).poisById.get("b0000001-0000-4000-8000-000000000001");
        // commit() writes synchronously, so the flag is stored before show() builds the URL.
        home.getSharedPreferences("ch.sbb.oevnavi", Context.MODE_PRIVATE).edit().putBoolean("TRACKING_ENABLED_KEY", false).commit();

        GrabAndRelaxActivity.show(home, null, bakery);
        // show() starts the activity through the host, and next() returns that launched screen.
        GrabAndRelaxActivity webApp = (GrabAndRelaxActivity) AppHost.next();
        WebView web = webApp.findViewById(R.id.gnrWebView);
        ShadowWebView shadow = shadowOf(web);

        assertEquals("https://shops.oevnavi.example/app#/shops/selection?lang=en-GB&referenceId=4711&ga=false", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A normal page address finishing leaves the screen open.
        shadow.getWebViewClient().onPageFinished(web, "https://shops.oevnavi.example/app#/shops/selection");
        assertFalse(webApp.isFinishing());
        shadow.getWebViewClient().onPageFinished(web, "internal: close");
        assertTrue(webApp.isFinishing());

        // With no POI, the URL carries only the language, with no referenceId and no ga parameter.
        GrabAndRelaxActivity.show(home, null, null);
        assertEquals("https://shops.oevnavi.example/app#/shops/selection?lang=en-GB",
                shadowOf(((GrabAndRelaxActivity) AppHost.next()).<WebView>findViewById(R.id.gnrWebView)).getLastLoadedUrl());
    }
}
