package ch.sbb.oevnavi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.sbb.oevnavi.chooselocation.ChooseLocationActivity;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppDataLoader;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.IAppDataLoader;
import ch.sbb.oevnavi.deepLinking.RoutingDeepLink;
import ch.sbb.oevnavi.drawer.DrawerDiagnosisActivity;
import ch.sbb.oevnavi.features.NewFeaturesActivity;
import ch.sbb.oevnavi.intro.IntroActivity;
import ch.sbb.oevnavi.intro.StartupChecker;
import ch.sbb.oevnavi.listitems.RetryConnectionListener;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tagging.ATITracker;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The launcher and root activity. It stays alive for the whole run of the app, so that the
 * services that need a live Activity can reach it through getInstance(). It loads the data bundle
 * at start; when that fails it says so and offers to try again. Once loaded it opens the station
 * chooser, and the station of a route link (oevnavi://route?...) that started it.
 */
public class MainActivity extends Activity implements IAppDataLoader, RetryConnectionListener {
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnection();
            }
        });
        loadData();
    }

    private void loadData() {
        AppDataLoader loader = new AppDataLoader();
        loader.activity = this;
        loader.delegate = this;
        loader.load();
    }

    @Override
    public void onDataLoaded(AppData data) {
        AppData.setInstance(this, data);
        // Started once the data is in: its debug switch (server location) reads the version item.
        SBBLocationProvider.getInstance(this).start();
        DrawerDiagnosisActivity.getDiagnosis(this, FirebaseAnalytics.getInstance(this));
        showStart();
    }

    /**
     * The station chooser, with the intro on top of it on the first start, or the new features
     * after a version change; the onboarding flag and the version number are stored as they are
     * shown. The tracker runs before them: the intro tags without starting it.
     */
    private void showStart() {
        ATITracker.startATITracker();
        startActivity(new Intent(this, ChooseLocationActivity.class));
        openRouteLink();
        StartupChecker checker = new StartupChecker();
        int version = versionCode();
        if (checker.isFirstTimeUser(this)) {
            IntroActivity.show(this);
            checker.firstTimeUser(this, false);
        } else if (checker.getLastVersionNumber(this) != version) {
            NewFeaturesActivity.show(this);
        }
        checker.putVersionNumber(this, version);
    }

    /**
     * A route link that names a known station and both ends is kept for the station's home page,
     * which opens route choosing with it; the station becomes the chosen one.
     */
    private void openRouteLink() {
        RoutingDeepLink deepLink = new RoutingDeepLink();
        deepLink.handleIntentDeeplink(getIntent());
        if (deepLink.getLocation() != null) {
            AppLocation.setRoutingDeepLink(this, deepLink);
            AppLocation.setInstance(this, deepLink.getLocation());
            startActivity(new Intent(this, LocationHomeActivity.class));
        }
    }

    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public void onError() {
        ((TextView) findViewById(R.id.labelStatus)).setText(R.string.data_loading_failed);
        findViewById(R.id.buttonRetry).setVisibility(View.VISIBLE);
    }

    @Override
    public void retryConnection() {
        ((TextView) findViewById(R.id.labelStatus)).setText(R.string.app_name);
        findViewById(R.id.buttonRetry).setVisibility(View.GONE);
        loadData();
    }
}
