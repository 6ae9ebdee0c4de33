/*
 * Shows a settings screen with one switch that turns Firebase Analytics collection on or off. The
 * choice is kept in the "diagnosis" preferences under "active", which counts as true when absent.
 * onCreate loads the stored value into the switch before attaching the listener, and each toggle
 * then updates Firebase and saves the new value through setDiagnosis. The static getDiagnosis lets
 * other code apply the stored choice to a FirebaseAnalytics instance without opening this screen.
 * The screen also starts a Mint session and closes from the title bar's back button.
 */
package ch.sbb.oevnavi.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.splunk.mint.Mint;

public class DrawerDiagnosisActivity extends AppCompatActivity implements TitleBarDelegate {

    private TitleBarController titleBarController;
    private Context context;
    private SharedPreferences settings;
    /**
     * Static, so it is shared by all instances and replaced by each onCreate; the switch listener
     * reads it at the moment of the toggle.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        settings = context.getSharedPreferences("diagnosis", 0);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        setContentView(R.layout.activity_drawer_diagnosis);

        //set Switch
        CompoundButton s = (CompoundButton) findViewById(R.id.switch1);
        //Diagnosis is default activated
        if (settings.getBoolean("active", true) == false) {
            // This runs before the listener is attached, so restoring a stored false does not fire
            // onCheckedChanged or rewrite the preference; a stored true leaves the layout's own
            // checked state.
            s.setChecked(false);
        }
        //add listener for toggle changes
        CompoundButton.OnCheckedChangeListener mySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    setDiagnosis(true, context);
                } else {
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    setDiagnosis(false, context);
                }
            }
        };
        Switch togStart = (Switch) findViewById(R.id.switch1);
        togStart.setOnCheckedChangeListener(mySwitchListener);
        //set MINT
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");


        View mBar = findViewById(R.id.titleBarCtrl);
        titleBarController = new TitleBarController(mBar, this);
        titleBarController.setDelegate(this);
        titleBarController.setTitle("Diagnose & Leistungen");
    }

    public void setDiagnosis(boolean x, Context context) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("active");
        editor.putBoolean("active", x);
        // commit writes synchronously, so the new value is stored before the listener returns.
        editor.commit();
    }

    public static void getDiagnosis(Context context, FirebaseAnalytics mFirebaseAnalytics) {
        SharedPreferences s = context.getSharedPreferences("diagnosis", 0);
        //Diagnosis is default activated
        if (s.getBoolean("active", true) == true) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void onTitleBarBackClicked() {
        finish();    }


    public static void show(Context packageContext) {
        packageContext.startActivity(new Intent(packageContext, DrawerDiagnosisActivity.class));
    }

}
