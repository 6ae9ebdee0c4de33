package ch.sbb.oevnavi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppDataLoader;
import ch.sbb.oevnavi.data.IAppDataLoader;
import ch.sbb.oevnavi.listitems.RetryConnectionListener;
import ch.sbb.oevnavi.location.SBBLocationProvider;

/**
 * The launcher and root activity. It stays alive for the whole run of the app, so that the
 * services that need a live Activity can reach it through getInstance(). It loads the data bundle
 * at start; when that fails it says so and offers to try again.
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
        SBBLocationProvider.getInstance(this).start();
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
