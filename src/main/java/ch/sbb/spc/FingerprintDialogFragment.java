/*
 * Shows a retained dialog that listens for a fingerprint while the fragment is resumed, and
 * reports the outcome for one request id to FingerprintDialogFragmentListener. onCreate reads the
 * request id and the info text from the arguments. onCreateView wires the cancel and password
 * buttons and builds a FingerprintUIHelper that calls back onAuthenticated or onError. Success
 * reports onSuccess, and the password button and helper errors report onBackup. The cancel button
 * or a dismissal without a choice reports onCancel. detectDismiss is cleared before each explicit
 * report, so the dismissal that follows does not add a second onCancel.
 */
package ch.sbb.spc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog which prompts fingerprint authentications and optionally shows a dialog with
 * options for cancel and using the backup (password).
 */
public class FingerprintDialogFragment extends DialogFragment implements FingerprintUIHelperListener {

    /**
     * Argument key under which callers store the request id that every listener callback carries
     * back.
     */
    public static final String REQUEST_ID = "REQUEST_ID";
    /**
     * Argument key for the text shown in the description view on each resume.
     */
    public static final String SCREEN_LOCK_INFO_TEXT = "SCREEN_LOCK_INO_TEXT";

    private FingerprintManagerCompat fingerprintManager;
    private FingerprintUIHelper.SPCFingerprintUIHelperBuilder fingerprintUIHelperBuilder;
    private FingerprintUIHelper fingerprintUIHelper;
    private ProgressBar progressbar;
    private FingerprintDialogFragmentListener fingerprintListener;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private Button mCancelButton;
    private Button mOkButton;
    private TextView mDescription;
    private String requestId;
    private String infoText;
    /**
     * Stays true until a button or the helper produces an outcome; while it is true, onDismiss
     * treats a dismissal as a cancel.
     */
    private boolean detectDismiss = true;

    /**
     * Must be set before any outcome occurs, because each one calls the listener without a null
     * check.
     */
    public void setListener(FingerprintDialogFragmentListener listener) {
        this.fingerprintListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps requestId, the listener and detectDismiss across
        // configuration changes.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);

        // getArguments must not be null here. A missing key leaves requestId or infoText null.
        requestId = getArguments().getString(REQUEST_ID);
        infoText = getArguments().getString(SCREEN_LOCK_INFO_TEXT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.sign_in));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        mCancelButton = v.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        mOkButton = v.findViewById(R.id.use_password_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBackup();
            }
        });
        mDescription = v.findViewById(R.id.fingerprint_description);


        // Rebuilt with each view, so the helper always drives the current icon and status text.
        fingerprintManager = FingerprintManagerCompat.from(getActivity());
        fingerprintUIHelperBuilder = new FingerprintUIHelper.SPCFingerprintUIHelperBuilder(fingerprintManager);
        fingerprintUIHelper = fingerprintUIHelperBuilder.build(
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status), this);
        progressbar = v.findViewById(R.id.progressbar);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mDescription.setText(infoText);
        // Listening runs only between onResume and onPause, so returning to the fragment starts a
        // new authentication.
        fingerprintUIHelper.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintUIHelper.stopListening();
    }

    /**
     * Go to the backup login, typically password.
     */
    private void goToBackup() {
        detectDismiss = false;
        progressbar.setVisibility(View.VISIBLE);
        fingerprintUIHelper.stopListening();
        fingerprintListener.onBackup(requestId);
    }


    /**
     * Cancels the authentication.
     */
    private void cancel() {
        detectDismiss = false;
        progressbar.setVisibility(View.VISIBLE);
        fingerprintUIHelper.stopListening();
        fingerprintListener.onCancel(requestId);
    }


    @Override
    public void onAuthenticated() {
        // Callback from FingerprintUIHelper.
        detectDismiss = false;
        // detectDismiss has been cleared above, so a later dismissal does not also report onCancel
        // for this request.
        fingerprintListener.onSuccess(requestId);
    }

    @Override
    public void onError() {
        // A helper error falls back to the password path, just as the password button does.
        goToBackup();
    }

    /**
     * Reports a cancel if the dialog is dismissed without a choice by the user. The dismissal of the
     * dialog that a configuration change replaced is none: the retained fragment shows a new one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (detectDismiss && dialog == getDialog()) {
            // Listening is stopped before the cancel is reported, in the same order as cancel().
            fingerprintUIHelper.stopListening();
            fingerprintListener.onCancel(requestId);
        }
    }
}
