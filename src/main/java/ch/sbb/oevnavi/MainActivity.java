package ch.sbb.oevnavi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher and root activity. It stays alive for the whole run of the app, so that the
 * services that need a live Activity can reach it through getInstance().
 */
public class MainActivity extends Activity {
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
    }
}
