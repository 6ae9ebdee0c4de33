/*
 * Shows a terms page in a WebView and records in SwissPassMobileManager whether the user accepted
 * it. onCreate wires the views, loads the page with the short type and the current language, and
 * shows a progress state. WebViewClient callbacks set loadingFailed, and onPageFinished switches
 * either to the content with a next button or to an error view with a refresh button. The next
 * button records acceptance, while backing out past the WebView history records refusal; both then
 * finish.
 */
package ch.sbb.spc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public final class SwissPassMobileAGBActivity extends AppCompatActivity {

    public static final String EXTRA_AGB_URL = "EXTRA_AGB_URL";
    private WebView webView;
    private ScrollView scrollView;
    private Button nextButton;
    private Button refreshButton;
    private TextView noConnectionTextView;
    private ProgressBar progressBar;
    private String agbBaseUrl;
    /**
     * Set by either error callback, read when the page finishes and cleared only by the refresh
     * button, so one failure keeps the error showing until a refresh.
     */
    private boolean loadingFailed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swisspassmobile_agb);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // setSupportActionBar was just called, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        agbBaseUrl = getIntent().getStringExtra(EXTRA_AGB_URL);

        noConnectionTextView = (TextView) findViewById(R.id.agb_no_connection);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (ScrollView) findViewById(R.id.agb_scrollview);
        refreshButton = (Button) findViewById(R.id.agb_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before reloading so the previous failure does not mark the new load as
                // failed.
                loadingFailed = false;
                webView.reload();
                showLoading();
            }
        });

        webView = (WebView) findViewById(R.id.agb_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This variant of onReceivedError is also called for failed subresources such as
                // images, so any such error marks the whole page failed.
                loadingFailed = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                loadingFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reset the scroll position so each finished load starts at the top.
                scrollView.scrollTo(0, 0);
                if (loadingFailed) {
                    showErrorNoConnection();
                } else {
                    showSuccess();
                }
            }
        });

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAGBAccepted(true);
                finish();
            }
        });

        // Example: with getLanguage returning fr, the request adds ?type=short&lang=fr to the base
        // URL taken from the Intent extra.
        webView.loadUrl(agbBaseUrl + "?type=short&lang=" + LanguageHelper.getLanguage());
        showLoading();
    }

    /**
     * The three show methods together keep exactly one state visible: progress, the page with its
     * next button, or the error text with its refresh button.
     */
    private void showLoading() {
        noConnectionTextView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showSuccess() {
        noConnectionTextView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showErrorNoConnection() {
        noConnectionTextView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow takes the same path as the back key.
        onBackPressed();
        return true;
    }

    private void setAGBAccepted(final boolean accepted) {
        SwissPassMobileManager.getInstance().setAGBAccepted(accepted);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; refusal is recorded only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            SwissPassMobileManager.getInstance().setAGBAccepted(false);
            finish();
        }
    }
}
