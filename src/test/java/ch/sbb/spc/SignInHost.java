package ch.sbb.spc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.AndroidKeyStoreStandIn;
import stubs.SignInStandIn;

/**
 * The SDK's host for the tests: the device's key store, a browser with Custom Tabs, the sign-in
 * stand-in, and the SDK initialised as the app does it (DrawerController's client, INTEGRATION).
 * The browser's part is played here: it follows the stand-in's redirects and fills its forms.
 */
final class SignInHost {
    static final String USER = "anna.muster@example.org";
    static final String PASSWORD = "zug-2020";
    static final String BROWSER = "org.example.browser";
    static final String CUSTOM_TABS = "android.support.customtabs.action.CustomTabsService";

    final Application app = RuntimeEnvironment.getApplication();
    final Settings settings = new Settings("YOUR_OAUTH_CLIENT_ID", "sbbmibhf",
            "sbbmeinbahnhofint://oauth/callback/", Environment.INTEGRATION);

    /** A listener that keeps its result. */
    static final class Result<T> implements RequestListener<T> {
        volatile T value;

        @Override
        public void onResult(T result) {
            value = result;
        }
    }

    /** The browser tab that the SDK opened through CustomTabActivity. */
    final class Tab {
        final ActivityController<CustomTabActivity> controller;
        final String url;

        Tab(ActivityController<CustomTabActivity> controller, String url) {
            this.controller = controller;
            this.url = url;
        }

        /** The browser sends the app URL it ended on back, as a VIEW intent to the app. */
        void redirect(String appUrl) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)).addCategory(Intent.CATEGORY_BROWSABLE);
            ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
            assertEquals(OAuthActivity.class.getName(), target.name);
            Robolectric.buildActivity(OAuthActivity.class, view).setup();
            Intent toTab = shadowOf(app).getNextStartedActivity();
            controller.newIntent(toTab).restart().start().resume();
        }

        /** The user leaves the browser without finishing. */
        void close() {
            controller.restart().start().resume();
        }
    }

    SignInHost() {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.start();
        installBrowser();
        if (jobManagerExists()) {
            try {
                Method destroy = JobManager.class.getDeclaredMethod("destroy");
                destroy.setAccessible(true);
                destroy.invoke(JobManager.instance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        OAuthClient.initialize(app, settings);
    }

    private static boolean jobManagerExists() {
        try {
            JobManager.instance();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** A browser app with a VIEW activity for http(s) and a Custom Tabs service (not bindable). */
    private void installBrowser() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.versionName = "1.0";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = BROWSER;
        pm.installPackage(browser);
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Browser");
        pm.addActivityIfNotPresent(activity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(activity, view);
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".CustomTabs");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(CUSTOM_TABS));
        shadowOf(app).declareActionUnbindable(CUSTOM_TABS);
    }

    /** Runs the main looper until value gives non-null (at most 20 s). */
    static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out");
    }

    static <T> T await(Result<T> result) {
        return await(() -> result.value);
    }

    /** The next activity intent that something started. */
    Intent nextStarted() {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Starts the CustomTabActivity that the SDK asked for; it opens the tab in the browser. */
    Tab openTab() {
        Intent open = nextStarted();
        assertEquals(CustomTabActivity.CUSTOM_TAB_OPEN_ACTION, open.getAction());
        ActivityController<CustomTabActivity> controller =
                Robolectric.buildActivity(CustomTabActivity.class, open).setup();
        Intent tab = nextStarted();
        assertEquals(BROWSER, tab.getPackage());
        controller.pause().stop();
        return new Tab(controller, tab.getDataString());
    }

    /** Logs in as the user, through the browser; returns the token answer. */
    TokenResponse login() throws IOException {
        TokenResponse token = login(USER, PASSWORD);
        assertEquals(0, token.getErrorCode());
        return token;
    }

    TokenResponse login(String user, String password) throws IOException {
        Result<TokenResponse> result = new Result<>();
        OAuthClient.getInstance().requestLogin(new Scope(), result);
        Tab tab = openTab();
        tab.redirect(browse(tab.url, "username=" + user + "&password=" + password));
        return await(result);
    }

    /**
     * Activates SwissPass Mobile for the signed-in user, accepting the terms. The device is an
     * emulator image, where the SDK skips the Play services security provider.
     */
    Response activate() throws IOException {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10/QSR1.190920.001/5891938:user/release-keys");
        Result<Response> result = new Result<>();
        OAuthClient.getInstance().requestSwissPassMobileActivation(result);
        termsScreen(true).get().findViewById(R.id.next_button).performClick();
        return await(result);
    }

    /** The terms screen that the SDK started, its page loaded (or failed) as its WebView would. */
    ActivityController<SwissPassMobileAGBActivity> termsScreen(boolean pageLoads) throws IOException {
        ActivityController<SwissPassMobileAGBActivity> terms =
                Robolectric.buildActivity(SwissPassMobileAGBActivity.class, nextStarted()).setup();
        WebView web = terms.get().findViewById(R.id.agb_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(200, open(url, "", null).getResponseCode());
        if (!pageLoads) {
            shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return terms;
    }

    /** Runs the scheduled jobs with this tag as android-job's platform job service does. */
    List<Job.Result> runJobs(String tag) {
        List<Job.Result> results = new ArrayList<>();
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            JobProxy.Common common = new JobProxy.Common(app, new JobCat("test"), request.getJobId());
            JobRequest pending = common.getPendingRequest(true, true);
            AtomicReference<Job.Result> result = new AtomicReference<>();
            new Thread(() -> result.set(common.executeJobRequest(pending, null))).start();
            results.add(await(result::get));
        }
        return results;
    }

    /**
     * The browser: follows redirects from url, keeping the session cookie; at the first page it
     * fills in form (when given) and sends it. Returns the app URL it is sent to, or the address of
     * the page it stops at.
     */
    static String browse(String url, String form) throws IOException {
        String cookie = "";
        while (url.startsWith("https:")) {
            HttpURLConnection connection = open(url, cookie, null);
            if (connection.getResponseCode() == 200 && form != null) {
                connection = open(url, cookie, form);
                form = null;
            }
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            if (connection.getResponseCode() != 302) {
                return url;
            }
            url = connection.getHeaderField("Location");
        }
        return url;
    }

    private static HttpURLConnection open(String url, String cookie, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
