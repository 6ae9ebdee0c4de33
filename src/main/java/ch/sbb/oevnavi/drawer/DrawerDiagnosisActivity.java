/*
 * Shows a consent screen with a localized disclaimer and one switch that controls Firebase
 * Analytics collection and ATI tracking together. The choice is kept in the "diagnosis"
 * preferences under "active", which counts as true when absent. Each toggle also copies the choice
 * into TRACKING_ENABLED_KEY in the "ch.sbb.oevnavi" preferences. onCreate restores the switch
 * before attaching the listener, and the static getDiagnosis applies the stored choice to a
 * FirebaseAnalytics instance from elsewhere. The screen also starts a Mint session and closes from
 * the title bar's back button.
 */
package ch.sbb.oevnavi.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.splunk.mint.Mint;

public class DrawerDiagnosisActivity extends ATITrackerActivity implements TitleBarDelegate {

    private TitleBarController titleBarController;
    private Context context;
    private SharedPreferences settings;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        settings = context.getSharedPreferences("diagnosis", 0);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        setContentView(R.layout.activity_drawer_diagnosis);

        //show disclaimer text
        TextView tv = (TextView) findViewById(R.id.diagnosis_info_text);
        tv.setText(AppStrings.getLCIDString(this, "DIAGNOSIS.DISCLAIMER"));

        //set Switch
        CompoundButton s = (CompoundButton) findViewById(R.id.switch1);
        //Statistics is default activated
        if (settings.getBoolean("active", true) == false) {
            // This runs before the listener is registered, so restoring a stored false neither
            // fires it nor rewrites any preference; a stored true leaves the layout's checked
            // state as it is.
            s.setChecked(false);
        }
        //add listener for toggle changes
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    setDiagnosis(true, context);
                    // disableTracking takes the opposite flag: false here turns ATI tracking back
                    // on, and true in the else branch turns it off.
                    ATITracker.disableTracking(context, false);
                    setTrackingParameter(true);
                } else {
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    setDiagnosis(false, context);
                    ATITracker.disableTracking(context, true);
                    setTrackingParameter(false);
                }
            }
        });

        //set MINT
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        View mBar = findViewById(R.id.titleBarCtrl);
        titleBarController = new TitleBarController(mBar, this);
        titleBarController.setDelegate(this);
        titleBarController.setTitle("Diagnose & Leistungen");
    }

    /**
     * Removes and then writes "active" and commits synchronously, so getDiagnosis sees the new
     * value right after this returns.
     */
    public void setDiagnosis(boolean x, Context context) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("active");
        editor.putBoolean("active", x);
        editor.commit();
    }

    /**
     * Pushes the stored choice to the given Firebase instance; a missing key counts as true, so
     * collection stays enabled until the user turns the switch off.
     */
    public static void getDiagnosis(Context context, FirebaseAnalytics mFirebaseAnalytics) {
        SharedPreferences s = context.getSharedPreferences("diagnosis", 0);
        //Diagnosis is default activated
        if (s.getBoolean("active", true) == true) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * Writes to a different preference file from setDiagnosis, so the two stores are updated one
     * after the other and not together in one step.
     */
    private void setTrackingParameter(boolean activated) {
        SharedPreferences prefs;
        prefs = getApplicationContext().getSharedPreferences("ch.sbb.oevnavi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("TRACKING_ENABLED_KEY", activated);
        editor.commit();
    }

    @Override
    public void onTitleBarBackClicked() {
        finish();    }


    public static void show(Context packageContext) {
        packageContext.startActivity(new Intent(packageContext, DrawerDiagnosisActivity.class));
    }

}
