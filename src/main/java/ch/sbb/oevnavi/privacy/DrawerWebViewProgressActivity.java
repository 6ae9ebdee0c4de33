package ch.sbb.oevnavi.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

/**
 * A drawer page (privacy, imprint, more stations) in a web view, with a progress bar while it
 * loads. Pages keep their links inside the view; links that are no web pages (mailto:, tel:) go to
 * the app that handles them.
 */
public class DrawerWebViewProgressActivity extends ATITrackerActivity implements TitleBarDelegate {

    protected WebView webView;
    private ProgressBar progressBar;
    private TitleBarController titleBarController;

    public static void showWith(Activity activity, String url) {
        activity.startActivity(new Intent(activity, DrawerWebViewProgressActivity.class).putExtra("URL", url));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_web_view);

        titleBarController = new TitleBarController(findViewById(R.id.titleBarCtrl), this);
        titleBarController.setDelegate(this);
        // The page belongs to the menu, not to a station: no way to a station's home from here.
        findViewById(R.id.buttonTitleBarClose).setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.drawerWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app handles this link; stay on the page.
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBarController.setTitle(title);
            }
        });

        String url = getIntent().getStringExtra("URL");
        taggingTitle = url;
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTitleBarBackClicked() {
        finish();
    }
}
