/*
 * Shows the shop web app in a WebView. onCreate builds the page URL from the global web URL and
 * the UI language; when a GeoItem extra was passed, it also adds that item's EXTERNALID and the
 * tracking preference. The page is then loaded with JavaScript and DOM storage enabled, and a
 * screen view is tracked. The static instance holds the live activity from onCreate until its
 * onDestroy for getInstance callers. Back navigation, and a page finishing at "internal: close",
 * both finish with the same slide animation.
 */
package ch.sbb.oevnavi.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.calterix.geoitems.GeoItem;
import com.splunk.mint.Mint;

public class GrabAndRelaxActivity extends ATITrackerActivity {
    private WebView webView;
    private String url;
    private static GrabAndRelaxActivity instance;

    public static Context getInstance() {
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gnr_web_view);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        instance = this;

        webView = (WebView) findViewById(R.id.gnrWebView);

        url = GlobalData.getInstance(this).getWebUrl();

        WebSettings webSettings = webView.getSettings();

        GeoItem geoItem = (GeoItem) getIntent().getSerializableExtra("GEOITEM");
        // The LCID string resource picks the lang parameter appended to the URL.
        String languageSuffix = getSuffixForLCID(getString(R.string.LCID));

        // For example, EXTERNALID "77", LCID "FRA" and tracking on give base +
        // "#/shops/selection?lang=fr-CH&referenceId=77&ga=true". A GeoItem without EXTERNALID
        // leaves the base URL unchanged. No GeoItem gives the selection page with only the lang
        // parameter.
        if (geoItem != null) {
            String gaSuffix = "";

            if (geoItem.hasProperty("EXTERNALID")) {
                gaSuffix = "#/shops/selection?" + languageSuffix + "&referenceId=" + geoItem.getProperty("EXTERNALID") + "&ga=" + getTrackingParameter();
            }

            url += gaSuffix;
        } else {
            url += "#/shops/selection?" + languageSuffix;
        }

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // The web page closes this screen by finishing a load at this address; the
                        // url parameter here shadows the field.
                        if (url.equals("internal: close")) {
                            onBackPressed();
                        }
                    }
                }
        );

        CookieManager.getInstance().setAcceptCookie(true);

        // Enable DOM storage for the web app
        webView.getSettings().setDomStorageEnabled(true);

        // All settings and the client are applied before loading, so the first page load already
        // uses them.
        webView.loadUrl(url);

        taggingTitle = "FastLane";
        screen = ATITracker.addScreenWithName(taggingTitle);

        // reportFullyDrawn is only called on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reportFullyDrawn();
        }

        sendScreenTaggingEvent();
    }

    private String getTrackingParameter() {
        return String.valueOf(getApplicationContext().getSharedPreferences("ch.sbb.oevnavi", Context.MODE_PRIVATE)
                .getBoolean("TRACKING_ENABLED_KEY", true));
    }

    private String getSuffixForLCID(String lcid) {
        String languageString;

        if (lcid.equalsIgnoreCase("ENG")) {
            languageString = "lang=en-GB";
        } else if (lcid.equalsIgnoreCase("FRA")) {
            languageString = "lang=fr-CH";
        } else if (lcid.equalsIgnoreCase("ITA")) {
            languageString = "lang=it-CH";
        } else {
            languageString = "lang=de-CH";
        }

        return languageString;
    }

    private void sendScreenTaggingEvent() {
        // Uses the first entry of the semicolon-separated STATIONIDS, for example "8507000" from
        // "8507000;8507001".
        String validStationId = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";")[0];

        ATITracker.addChapterToScreen(screen, "Bahnhof", validStationId, "FastLane");
        ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, "FastLane");
        ATITracker.sendScreen(screen);
    }

    /**
     * Unlike the URL-only variant, this one does not start the load-time measurement.
     */
    public static void show(Context from, String url, GeoItem geoItem) {
        Intent gnr = new Intent(from, GrabAndRelaxActivity.class);

        if (url != null) {
            gnr.putExtra("URL", url);
        }

        if (geoItem != null) {
            gnr.putExtra("GEOITEM", geoItem);
        }

        from.startActivity(gnr);
    }

    public static void show(Context from, String url) {
        ATITracker.startLoadTimeMeasurement();

        Intent gnr = new Intent(from, GrabAndRelaxActivity.class);

        if (url != null) {
            gnr.putExtra("URL", url);
        }

        from.startActivity(gnr);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide animation applies to closing this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points here, so a newer instance created
        // meanwhile stays reachable.
        if (instance == this) {
            instance = null;
        }
    }
}
