/*
 * Receives a deep link, forwards its data URI as EXTRA_URL to CustomTabActivity and closes itself
 * straight away.
 */
package ch.sbb.spc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OAuthActivity extends Activity {

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuthActivity.class);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGGER.info("Deeplink intent received");

        // Action and extra name are plain strings that the receiving activity must match exactly.
        final Intent intent = new Intent(this, CustomTabActivity.class);

        intent.setAction("CUSTOM_TAB_REDIRECT_ACTION");

        intent.putExtra("EXTRA_URL", getIntent().getDataString());

        // NEW_TASK is required because the start uses the application context; CLEAR_TOP with
        // SINGLE_TOP brings an existing CustomTabActivity to the front and delivers the intent to
        // it, instead of stacking a new copy.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        getApplicationContext().startActivity(intent);

        // don't do anything else in this activity
        finish();
    }
}
