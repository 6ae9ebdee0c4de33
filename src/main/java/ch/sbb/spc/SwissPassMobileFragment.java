/*
 * Shows the pass screen and serves as the view its presenter fills in. onCreate builds the
 * presenter. onCreateView binds the views, loads a local HTML animation into a WebView and then
 * attaches the fragment, and onDestroy detaches it. onResume starts the presenter's refresh and
 * forces full brightness with the screen kept on. onPause hands brightness and dimming back to the
 * system, and onStop ends the refresh.
 */
package ch.sbb.spc;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

/**
 * shows the SwissPassMobile screen
 *
 */
public class SwissPassMobileFragment extends Fragment implements SwissPassMobileView {
	private static final String ANIMATION_FILE = "file:///android_asset/sp-ani.html";
	private TextView firstname, lastname, error, birthdayGender, baseCardNumber, customerNumber;
	private ImageView qrCodeView;
	private ImageView customerImageView;
	private WebView animation;
	private SwissPassMobilePresenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so one presenter outlives any recreation of
		// the view and is detached only in onDestroy.
		presenter = new SwissPassMobilePresenter();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.swisspassmobile_fragment, container, false);

		qrCodeView = root.findViewById(R.id.qrcode);
		customerImageView = root.findViewById(R.id.customerImage);
		firstname = root.findViewById(R.id.firstname);
		lastname = root.findViewById(R.id.lastname);
		error = root.findViewById(R.id.qrcode_error);
		birthdayGender = root.findViewById(R.id.birthdayGender);
		baseCardNumber = root.findViewById(R.id.baseCardNumber);
		customerNumber = root.findViewById(R.id.customerNumber);
		animation = root.findViewById(R.id.swisspassAnimation);

		// JavaScript and file-URL access are switched on before loadUrl, so the asset page loads
		// with them in effect.
		WebSettings settings = animation.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		// A plain WebViewClient makes the WebView load followed links itself instead of handing
		// them to another app.
		animation.setWebViewClient(new WebViewClient());
		animation.loadUrl(ANIMATION_FILE);
		// Runs after every layout pass of the root and is never removed, so the height is
		// recomputed each time. It uses the width stored in the layout params, not the measured
		// width: a width of 800 gives 800 / 2.667 = 299.96, truncated to 299.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				double animationWidth = (double) animation.getLayoutParams().width;
				double width = animationWidth;
				double aspectRatio = 2.667;
				double height = (width / aspectRatio);
				ViewGroup.LayoutParams lp = animation.getLayoutParams();
				lp.height = (int) height;
				animation.setLayoutParams(lp);
			}
		});

		Typeface fontMediumFamily = ResourcesCompat.getFont(getActivity(), R.font.helvetica_new_medium);
		firstname.setTypeface(fontMediumFamily);
		lastname.setTypeface(fontMediumFamily);
		error.setTypeface(fontMediumFamily);

		Typeface fontLightFamily = ResourcesCompat.getFont(getActivity(), R.font.helvetica_new_light);
		customerNumber.setTypeface(fontLightFamily);
		baseCardNumber.setTypeface(fontLightFamily);
		birthdayGender.setTypeface(fontLightFamily);

		// Attached only after every view field is bound, because presenter callbacks write to
		// those fields.
		presenter.attachView(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.onResume(TaskManager.getSettings());
		// Brightness is raised on each resume and restored in onPause, so the override lasts only
		// while the fragment is in the foreground.
		setScreenBrightnessToMaxAndPreventScreenDim();
	}

	@Override
	public void onPause() {
		super.onPause();
		resetScreenBrightnessToUsersBrightnessAndAllowScreenDim();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The refresh loop keeps running between onPause and onStop and is stopped only here.
		presenter.onStop();
	}

	@Override
	public void onDestroy() {
		// Detached before super.onDestroy, so a background task that finishes later finds no view
		// and skips all UI calls.
		presenter.detachView();
		super.onDestroy();
	}

	private void setScreenBrightnessToMaxAndPreventScreenDim() {
		// set brightness to 100%
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
		layout.screenBrightness = 1f;
		getActivity().getWindow().setAttributes(layout);
	}

	private void resetScreenBrightnessToUsersBrightnessAndAllowScreenDim() {
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// reset to screen to users brightness
		WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
		// -1f tells the window to follow the user's brightness setting again.
		layout.screenBrightness = -1f;
		getActivity().getWindow().setAttributes(layout);
	}

	@Override
	public void showQRCode(Bitmap qrCode) {
		error.setVisibility(View.GONE);
		qrCodeView.setVisibility(View.VISIBLE);
		if (qrCode != null) {
			qrCodeView.setImageBitmap(qrCode);
		} else {
			qrCodeView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showError(boolean expired, boolean invalid) {
		qrCodeView.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
		if (invalid) {
			error.setText(R.string.error_spm_update_invalid);
		} else if (expired) {
			error.setText(R.string.error_spm_update_no_connection);
		} else {
			error.setVisibility(View.GONE);
		}
	}

	@Override
	public void showCustomerImage(Bitmap customerImage) {
		if (customerImage != null) {
			customerImageView.setImageBitmap(customerImage);
		}
	}

	@Override
	public void showCustomerData(SwissPassMobileSecurityElement securityElement) {
		// A null element leaves all fields unchanged; birthday and gender share one view, joined
		// by a single space.
		if (securityElement != null) {
			lastname.setText(securityElement.getCustomer().getLastname());
			firstname.setText(securityElement.getCustomer().getFirstname());
			birthdayGender.setText(securityElement.getCustomer().getBirthday() + " " + securityElement.getCustomer().getGender());
			baseCardNumber.setText(securityElement.getCustomer().getBaseCardNumber());
			customerNumber.setText(securityElement.getCustomer().getCustomerNumber());
		}
	}
}
