/*
 * Wires a title bar view's label and two image buttons to an activity. The constructor looks up
 * the views, sets a localized default title and accessibility labels, and attaches click handlers.
 * A back tap records a navigation gesture and then hands off to an optional TitleBarDelegate, so
 * each screen decides what back means. A close tap records a gesture and switches between the
 * location home screen and the location chooser, finishing the current activity. The activity
 * passed in must be an ATITrackerActivity, since both handlers cast it to read its tagging title.
 */
package ch.sbb.oevnavi.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.chooselocation.ChooseLocationActivity;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

public class TitleBarController {

	private View titleBarView;
	private TextView labelTitle;
	private TitleBarDelegate delegate;
	private Activity activity;
	private ImageButton buttonBack;
	private ImageButton buttonClose;
	/**
	 * Only chooses the gesture label tracked for the back button ("Schliessen" or "Zurück"); what
	 * a tap does stays the same.
	 */
	private boolean closeButtonEnabled = false;

	
	/**
	 * titleBar must contain labelTitleBarTitle, buttonTitleBarBack and buttonTitleBarClose,
	 * because the calls below use each looked-up view without a null check.
	 */
	public TitleBarController(View titleBar, Activity activity) {
		this.titleBarView = titleBar;
		this.activity = activity;
		
		// label
		labelTitle = (TextView) titleBarView.findViewById(R.id.labelTitleBarTitle);
		labelTitle.setText(AppStrings.getLCIDString(activity,"CHOOSESTATION.TITLE"));
		
		// back button
		buttonBack = (ImageButton) titleBarView.findViewById(R.id.buttonTitleBarBack);
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		// close button
		buttonClose = (ImageButton) titleBarView.findViewById(R.id.buttonTitleBarClose);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClosePressed();				
			}
		});
		
		setupAccessibility();
	}

	public TitleBarDelegate getDelegate() {
		return delegate;
	}

	/**
	 * May be left null; back taps are then tracked but trigger nothing else.
	 */
	public void setDelegate(TitleBarDelegate delegate) {
		this.delegate = delegate;
	}
	
	
	private void setupAccessibility() {
		Context context = activity.getApplicationContext();
		
		this.buttonBack.setContentDescription(AppStrings.getLCIDString(context,"ACCESSIBILITY.TITLEBAR.BACK"));
		this.buttonClose.setContentDescription(AppStrings.getLCIDString(context,"ACCESSIBILITY.TITLEBAR.STATION_SELECTION"));

	}
	
	private void onClosePressed() {
		
		//Page: Home Screen
		
		if(this.closeButtonEnabled) {
			ATITracker.addGestureWithName(GestureName.Click, ((ATITrackerActivity)activity).taggingTitle, null, "Home", GestureType.Navigation);
		} else {
			ATITracker.addGestureWithName(GestureName.Click, ((ATITrackerActivity)activity).taggingTitle, null, "Home", GestureType.Navigation);
		}
		
		activity.getApplicationContext();
		
		// Compares by identity with the stored home instance. From the home screen, close opens
		// the chooser, and from any other screen it opens home. In both cases the current activity
		// finishes, so it drops off the back stack.
		if(activity == LocationHomeActivity.getInstance()) {
			Intent intent = new Intent(activity, ChooseLocationActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			activity.finish();
		}else {
			Intent intent = new Intent(activity, LocationHomeActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			activity.finish();
		}
	}

	private void onBackPressed() {
		
		// Tracking runs before the delegate check, so the gesture is recorded even when no
		// delegate is set.
		if(this.closeButtonEnabled) {
			ATITracker.addGestureWithName(GestureName.Click, ((ATITrackerActivity)activity).taggingTitle, null, "Schliessen", GestureType.Navigation);
		} else {
			ATITracker.addGestureWithName(GestureName.Click, ((ATITrackerActivity)activity).taggingTitle, null, "Zur\u00fcck", GestureType.Navigation);
		}
		
		if(delegate!=null) {
			delegate.onTitleBarBackClicked();
		}
	}

	public void setTitle(String title) {
		if(labelTitle!=null)
			labelTitle.setText(title);
	}
	
	/**
	 * Expects View.VISIBLE, INVISIBLE or GONE and applies to the whole bar, including both
	 * buttons.
	 */
	public void setVisibility(int visibility) {
		if(titleBarView!=null)
			titleBarView.setVisibility(visibility);
	}

	public void setCloseButtonEnabled(boolean closeButtonEnabled) {
		this.closeButtonEnabled = closeButtonEnabled;
	}
}
