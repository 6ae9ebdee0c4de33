/*
 * Renders one row of a location picker with up to two AppLocations, taken from the table item's
 * Item1 and Item2 slots. setTableItem triggers updateView, which fills images and names, shows
 * inactive images for unavailable stations, and attaches touch handlers. Releasing an active
 * location saves it as favorite and current location and starts LocationHomeActivity, while an
 * inactive one shows a not-available dialog. A right slot flagged MORE_STATIONS opens a localized
 * link in a browser instead. Item1 must be present; a null Item2 hides the right side.
 */
package ch.sbb.oevnavi.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.chooselocation.ChooseLocationActivity;
import ch.sbb.oevnavi.chooselocation.LocationFavoriteActivity;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.debug.DebugInfo;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

public class LocationRow extends ConstraintLayout {
	
	TableItem tableItem;
	/**
	 * Right-hand location from the Item2 slot; null when the row has a single location.
	 */
	AppLocation location2;
	/**
	 * Left-hand location from the Item1 slot; read without null checks, so the row needs it.
	 */
	AppLocation location1;

	public LocationRow(Context context) {
		super(context);
	}

	public LocationRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LocationRow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		// A null item leaves every child view as it was.
		if (tableItem != null) {
			updateView();
		}
	}
	
	/**
	 * A null location counts as inactive.
	 */
	private boolean isActive(AppLocation loc) {
		if (loc == null)
			return false;
		
		//A station is active in two cases:
		// Either it was marked as active in the appData
		// or the 'all stations active' setting has been enabled in the debug settings.
		boolean isActive = false;
		
		if (loc.isActive)
			isActive = true;
		
		else if (DebugInfo.getAllStationsActive(getContext()))
			isActive = true;
		
		return isActive;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void updateView() {
		location1 = (AppLocation) tableItem.getObject(TableItemProperty.Item1);
		location2 = (AppLocation) tableItem.getObject(TableItemProperty.Item2);
		
		AppData appData = AppData.getInstance(getContext());
		int numberOfLocations = appData.locations.size();
		
		String imageUrl = location1.info.getProperty("IMAGE");
		TextView grabNRelax = (TextView) findViewById(R.id.grabNRelax);
		grabNRelax.setText(AppStrings.getLCIDString(getContext(), "INDICATOR.GRABANDRELAX"));
		
		ImageView img = (ImageView) findViewById(R.id.leftImage);
		img.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		        // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP
		        // reaches this listener; the pressed highlight is shown at the same time.
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	findViewById(R.id.location_pressed_image1).setBackgroundResource(R.drawable.choose_location_pressed);
		                return true;
		            case MotionEvent.ACTION_UP:
						// The release picks the action: an active location opens, an inactive one
						// gets a dialog whose close button does nothing beyond dismissing it.
						if (isActive(location1))
							onItem1();
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setMessage(AppStrings
									.getLCIDString(getContext(),
											"HINT.STATION_NOT_AVAILABLE"));
							builder.setPositiveButton(AppStrings.getLCIDString(getContext(), "POPUP.CLOSE"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							builder.create().show();
						}

		                break;
		        }
                // Reached for every event except ACTION_DOWN, including UP and CANCEL, so the left
                // highlight is cleared once the gesture ends.
                findViewById(R.id.location_pressed_image1).setBackgroundResource(R.drawable.nothing);
		        return false;
		    }
		});
		
        final ImageView rightImg = (ImageView) findViewById(R.id.rightImage);
        rightImg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        findViewById(R.id.location_pressed_image2).setBackgroundResource(R.drawable.choose_location_pressed);
                        return true;
                    case MotionEvent.ACTION_UP:
						// The MORE_STATIONS check comes before the active check, so a
						// more-stations tile never shows the not-available dialog; the property
						// must be present on location2.
						if (location2.info.getProperty("MORE_STATIONS")
								.equalsIgnoreCase("TRUE")) {
							onMoreStations();
						} else {
							if (isActive(location2))
								onItem2();
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getContext());
								builder
										.setMessage(AppStrings.getLCIDString(
												getContext(),
												"HINT.STATION_NOT_AVAILABLE"));
								builder.setPositiveButton(
										AppStrings.getLCIDString(getContext(),
												"POPUP.CLOSE"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								builder.create().show();
							}
						}
                        // On the right image the highlight is reset only inside the ACTION_UP
                        // branch.
                        findViewById(R.id.location_pressed_image2).setBackgroundResource(R.drawable.nothing);

                        break;
                }
                return false;
            }
        });
		
		ImageLoader imageLoader = new ImageLoader(img);
				
		String imageURlInactive = location1.info.getProperty("IMAGE_INACTIVE");
		// Inactive locations load IMAGE_INACTIVE instead of IMAGE.
		if (!isActive(location1))
			imageLoader.loadImage(imageURlInactive, 0);
		else
			imageLoader.loadImage(imageUrl, 0);

		TextView leftTextView = (TextView) findViewById(R.id.leftText);
		leftTextView.setText(location1.info.getProperty("NAME"));
		
		// The corner indicator shows only for LOCATIONID "101997"; it is INVISIBLE rather than
		// GONE, so its space is kept in the layout.
		if(location1.info.getProperty("LOCATIONID").equalsIgnoreCase("101997"))
			findViewById(R.id.grabNRelaxCorner).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.grabNRelaxCorner).setVisibility(View.INVISIBLE);
		
		if (location2 == null) {
			// hide right image and its background
			((ImageView) findViewById(R.id.rightImage))
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.rightShadow).setVisibility(View.INVISIBLE);
		} else {
			// A MORE_STATIONS slot loads no image: its name goes into the moreStations label next
			// to the arrow, and the shadow is hidden.
			if (location2.info.getProperty("MORE_STATIONS").equalsIgnoreCase(
					"TRUE")) {
				TextView moreStationsTextView = (TextView) findViewById(R.id.moreStations);
				moreStationsTextView.setText(location2.info
						.getProperty("NAME"));
				moreStationsTextView.setTextColor(Color.BLACK);
				moreStationsTextView.setVisibility(View.VISIBLE);

				// fill rightText but keep it invisible
				TextView rightTextView = (TextView) findViewById(R.id.rightText);
				// rightText is filled even though it stays hidden, because setupAccessibility may
				// read it as the fallback label.
				rightTextView.setText(location2.info.getProperty("NAME"));
				rightTextView.setTextColor(Color.BLACK);
				rightTextView.setVisibility(View.INVISIBLE);

				((ImageView) findViewById(R.id.monsterPfeil))
						.setVisibility(View.VISIBLE);
				findViewById(R.id.rightShadow).setVisibility(View.INVISIBLE);

			} else {
				// The active image is requested first and, for an inactive location, requested
				// again on the same loader with IMAGE_INACTIVE.
				imageUrl = location2.info.getProperty("IMAGE");
				ImageLoader rightImageLoader = new ImageLoader(rightImg);
				rightImageLoader.loadImage(imageUrl, 0);

				TextView rightTextView = (TextView) findViewById(R.id.rightText);
				rightTextView.setText(location2.info.getProperty("NAME"));

				if (!isActive(location2)) {
					imageUrl = location2.info
							.getProperty("IMAGE_INACTIVE");
					rightImageLoader.loadImage(imageUrl, 0);
				}
			}
		}
		// Runs last because the fallback descriptions read the name labels filled above.
		setupAccessibility(img, rightImg);

	}

	/**
	 * Labels each image for screen readers. An active location uses its ACCESSIBLE_TEXT when it is
	 * non-empty, otherwise the shown name. An inactive one gets its name plus the localized
	 * not-available text, with any "[x]" placeholder removed. The right image is left alone when
	 * location2 is null.
	 */
	private void setupAccessibility(ImageView img, ImageView rightImg) {

		String accessibleText = location1.info.getProperty("ACCESSIBLE_TEXT");
		if(isActive(location1))
		{
			if(accessibleText != null && !accessibleText.isEmpty())
				img.setContentDescription(accessibleText);
			else
			{
				TextView v = (TextView) findViewById(R.id.leftText);
				img.setContentDescription(v.getText());
			}
		}
		else
			img.setContentDescription(
					location1.info.getProperty("NAME") + " " +
					AppStrings.getLCIDString(getContext(),"ACCESSIBILITY_STATION_NOT_AVAILABLE").replace("[x]", ""));
		
		if (location2 != null) {
			if(isActive(location2))
			{
				accessibleText = location2.info.getProperty("ACCESSIBLE_TEXT");
				if(accessibleText != null && !accessibleText.isEmpty())
					rightImg.setContentDescription(accessibleText);
				else
				{
					TextView v = (TextView) findViewById(R.id.rightText);
					rightImg.setContentDescription(v.getText());
				}
			}
			else
			{
				rightImg.setContentDescription(
						location2.info.getProperty("NAME") + " " +
						AppStrings.getLCIDString(getContext(),"ACCESSIBILITY_STATION_NOT_AVAILABLE").replace("[x]", ""));
			}	
		}
	}
	
	/**
	 * On every window focus change, the row container's height is reset to the value from
	 * getLocationRowHeight on a newly constructed ChooseLocationActivity.
	 */
	@Override public void onWindowFocusChanged (boolean hasFocus)
	{	
		super.onWindowFocusChanged(hasFocus);
		ChooseLocationActivity activity = new ChooseLocationActivity();
		int locationListElementHeight = activity.getLocationRowHeight();
		
		LinearLayout root = (LinearLayout) findViewById(R.id.row_container);
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
		layoutParams.height = locationListElementHeight;
		root.setLayoutParams(layoutParams);
	}

	// Select the item and open its home screen
	private void onItem1() {
		Log.i("sbb30", "onItem1");
		
		ATITracker.startLoadTimeMeasurement();
		
		// also save this as the user's new location
		LocationFavoriteActivity.setLocationAsFavorite(getContext(), location1);
		// The location is stored both as favorite and as the current AppLocation before the home
		// activity starts.
		AppLocation.setInstance(getContext(), location1);

		// Start the home activity
		Intent intent = new Intent(getContext(), LocationHomeActivity.class);
		// The tap time from uptimeMillis travels as the STOPWATCH extra, next to the load-time
		// measurement started above.
		intent.putExtra("STOPWATCH", SystemClock.uptimeMillis());
		getContext().startActivity(intent);
	}

	// Select the item and open its home screen
	private void onItem2() {
		Log.i("sbb30", "onItem2");

		// Same steps as onItem1, applied to the right-hand location.
		ATITracker.startLoadTimeMeasurement();

		// also save this as the user's new location
		LocationFavoriteActivity.setLocationAsFavorite(getContext(), location2);

		AppLocation.setInstance(getContext(), location2);

		// Start the home activity
		Intent intent = new Intent(getContext(), LocationHomeActivity.class);
		intent.putExtra("STOPWATCH", SystemClock.uptimeMillis());
		getContext().startActivity(intent);
	}
	
	private void onMoreStations()
	{
		// The tracking call uses fixed screen and label names and an empty station id, since no
		// station applies here.
		ATITracker.addGestureWithName(GestureName.Click,
				"Hauptmenü",			
				"",
				"Mehr Bahnhöfe", GestureType.Navigation);

		// The target URL is looked up by key in the localized strings and handed to whichever app
		// handles ACTION_VIEW.
		String url = AppStrings.getLCIDString(getContext(), "URL_MORE_STATIONS");			
		//Open this url in a browser
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		getContext().startActivity(i);
	}
}
