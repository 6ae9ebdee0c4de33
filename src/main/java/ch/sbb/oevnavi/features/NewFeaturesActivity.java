/*
 * Shows the feature notes whose VERSION property matches the installed app's version name, one per
 * ViewPager page, with a row of dot indicators, and closes at once if none match. onCreate builds
 * the list, then init sets up the dots, adapter and page listener. Every page change goes through
 * setCurrentIndex, which updates currentIndex, the title, description, button label, dots,
 * tracking title and pager description. The button calls onNextIntro, which either moves the pager
 * one page on or, on the last page, sends a tracking screen and finishes.
 */
package ch.sbb.oevnavi.features;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.intro.IntroAdapter;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.atinternet.tracker.Screen;
import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;

import java.util.ArrayList;
import java.util.Collections;

public class NewFeaturesActivity extends ATITrackerActivity implements TitleBarDelegate{

	private TitleBarController titleBarController;

	/**
	 * Replaced by createItems and read afterwards for the page count, the page texts and the
	 * last-page test.
	 */
	public ArrayList<GeoItem> newFeatures = new ArrayList<GeoItem>();

	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	private int currentIndex;
	private ArrayList<ImageView> imagePages;
	/**
	 * Starts at 4 but init overwrites it with the number of matching features before any dot or
	 * adapter uses it.
	 */
	private int pageCount = 4;
	
	/**
	 * Rewritten on every page change and used as the gesture label both there and when the
	 * activity is closed from the last page.
	 */
	private String trackingTitle = "Neue Features Start";

	private void initUi(){

		View titleBar = findViewById(R.id.newFeatureTitleBarCtrl);
		this.titleBarController = new TitleBarController(titleBar, this);
		titleBarController.setDelegate(this);
		titleBarController.setTitle(AppStrings.getLCIDString(this, "NEWFEATURE.TITLE"));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_features);
		
		initUi();

		// Must run before the emptiness check, because that check reads the list built here.
		createItems();

		if (this.newFeatures == null || this.newFeatures.size() <= 0) {
			this.finish();
		} else {
			init();
		}
	}

	private void init() {
		pageCount = newFeatures.size();
		
		RelativeLayout relLayout = (RelativeLayout)findViewById(R.id.layout_dots);
		imagePages = new ArrayList<ImageView>();

		// Dots are added in page order, so the loop in setCurrentIndex can fill the dot whose
		// position equals the page index.
		for (int i = 0; i < pageCount; i++) {
			
			ImageView imageView = createDotIcon(i);
			imagePages.add(imageView);
			relLayout.addView(imageView);
		}
		
		pager = findViewById(R.id.viewPager);
		pagerAdapter = new IntroAdapter(getSupportFragmentManager(), pageCount, newFeatures);
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override public void onPageSelected(int index) { setCurrentIndex(index); }
			
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageScrollStateChanged(int arg0) {}
		});

		// Fills in the first page's labels, dots and tracking directly rather than waiting for a
		// page change.
		setCurrentIndex(0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			try {
				reportFullyDrawn();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each dot is 10 dp square with a left margin of position × 20 dp, so the third dot (position
	 * 2) sits 40 dp from the left edge.
	 */
	private ImageView createDotIcon(int imagePosition){

		 ImageView imageView = new ImageView(this);
		 imageView.setImageResource(R.drawable.intro_circle);

		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params.height = params.width = (int) this.convertDpToPixel(10, this);

		 int xPadding = (int) this.convertDpToPixel(imagePosition*20, this);
		 params.setMargins(xPadding, 0, 0, 0);
		 imageView.setLayoutParams(params);
		 imageView.requestLayout();

		 return imageView;
	}

	/**
	 * Scales by densityDpi / 160; at 480 dpi the factor is 3, so 10 dp becomes 30 px.
	 */
	private float convertDpToPixel(float dp, Context context){

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	private void createItems(){
		PackageInfo pinfo = null;
		try {
		    pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			this.finish();
		}
		String versionName = pinfo.versionName;

		// auf die Features schauen
		newFeatures = new ArrayList<GeoItem>();
		ArrayList<GeoItem> lTmpMaster = AppData.getInstance(this).features;
		for(GeoItem item : lTmpMaster)
		{
			// Exact string match on the version name: an item marked "2.1" is shown only when
			// versionName is exactly "2.1".
			if (item.getProperty("VERSION").equals(versionName)) {
				newFeatures.add(item);
			}
		}

		// Page order comes from the SORT property, not from the order in AppData.
		GeoItemComparator comparator = new GeoItemComparator(new String[]{"SORT"});
		Collections.sort(newFeatures, comparator);
	}

	private void onNextIntro(){

		boolean lastIntro = isLastIntro();
		if(lastIntro) {
			Screen screen = ATITracker.addScreenWithName("Infos");
			ATITracker.addChapterToScreen(screen, "Infos");
			ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, "Infos");
			ATITracker.sendScreen(screen);
			ATITracker.addGestureWithName(GestureName.Click, trackingTitle, null, "Überspringen", GestureType.Touch);
			this.finish();
		} else{
			// Moving the pager fires onPageSelected, which calls setCurrentIndex to refresh the
			// screen.
			pager.setCurrentItem(currentIndex+1);
		}
	}

	private boolean isLastIntro(){

		// With 3 features, index 2 gives 3 >= 3, so page 2 is the last.
		return (currentIndex + 1 >= this.newFeatures.size());
	}

	private void setCurrentIndex(int index)
	{
		currentIndex = index;

		// index must lie within newFeatures; pager indices come from the same list size.
		GeoItem item = this.newFeatures.get(index);

		// The first page takes the start title even when it is also the only page; middle pages
		// are numbered from 1, so index 2 of 4 gives "Schritt 3".
		if (index == 0)
		{
			// CS Start der Intro.Seiten
			this.trackingTitle = "Neue Features Start";
		}
		else
		{
			if (this.isLastIntro())
			{
				// CS Ende der Intro.Seiten
				this.trackingTitle = "Neue Features Ende";
			}
			else
			{
				// CS nächster Schritt
				this.trackingTitle = "Neue Features Schritt " + Integer.toString(index + 1);
			}
		}
		
		ATITracker.addGestureWithName(GestureName.Click, trackingTitle, null, "Weiter", GestureType.Touch);
		
		TextView infoLabel = findViewById(R.id.labelTitle);
		infoLabel.setText(item.getProperty("TITLE"));
		infoLabel.setContentDescription(item.getProperty("TITLE"));

		TextView infoDetail = findViewById(R.id.labelDesc);
		infoDetail.setMovementMethod(new ScrollingMovementMethod());
		infoDetail.setText(item.getProperty("NAME"));

		TextView infoButtonText = findViewById(R.id.labelButtonTitle);
		if(this.isLastIntro()){
			infoButtonText.setText(AppStrings.getLCIDString(this, "INTRO.END"));
		} else{
			infoButtonText.setText(AppStrings.getLCIDString(this, "INTRO.NEXT"));
		}
		infoButtonText.setContentDescription(infoButtonText.getText());

		// The listener is set again on every page change; it reads currentIndex when clicked, so
		// it always acts on the page being shown.
		infoButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextIntro();
			}
		});

		int i=0;
		for(ImageView pageImage : imagePages) {
			if(index == i){
				 pageImage.setImageResource(R.drawable.intro_circle_fill);
			}
			else{
				 pageImage.setImageResource(R.drawable.intro_circle);
			}
			i++;
		}

		// Only the first four indices set a description; on later pages the pager keeps the one
		// from page 3.
		if(index == 0){
			pager.setContentDescription(AppStrings.getLCIDString(this, "ACCESSIBILITY_INTRO_PICTURE1"));
		} else if(index == 1){
			pager.setContentDescription(AppStrings.getLCIDString(this, "ACCESSIBILITY_INTRO_PICTURE2"));
		} else if(index == 2){
			pager.setContentDescription(AppStrings.getLCIDString(this, "ACCESSIBILITY_INTRO_PICTURE3"));
		} else if(index == 3){
			pager.setContentDescription(AppStrings.getLCIDString(this, "ACCESSIBILITY_INTRO_PICTURE4"));
		}
	}

	/**
	 * Starts the activity without checking for features; the activity finishes itself when none
	 * match.
	 */
	public static void show(Context context)
	{
		Intent i = new Intent(context, NewFeaturesActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onTitleBarBackClicked() {
		finish();
		// Slide animations make the back action look like a return to the previous screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
