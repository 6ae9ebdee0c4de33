/*
 * Shows the onboarding walkthrough. Intro items from AppData are sorted by their SORT property,
 * IntroAdapter serves one pager page per item, and a row of dot icons marks the current page.
 * setCurrentIndex keeps the title, description, button label, dots, accessibility text and
 * tracking title in step with the selected page; it runs once at start and again on each page
 * change. The next button advances the pager until the last item, where it finishes the activity
 * with the same "Infos" screen hit as the skip button.
 */
package ch.sbb.oevnavi.intro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.atinternet.tracker.Screen;
import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Collections;

public class IntroActivity extends FragmentActivity {
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	/**
	 * Overwritten in onCreate with the item count, so the initial 4 is replaced before any use.
	 */
	private int pageCount = 4;
	
	private int currentIndex;
	
	private ArrayList<ImageView> imagePages;
	public ArrayList<GeoItem> items;
	
	private String trackingTitle = "App Rundgang Start";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		
		Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

		// Must run before anything that reads items, since it fills and sorts that list.
		createItems();
		pageCount =items.size();
		
		RelativeLayout pagerLayout = (RelativeLayout)findViewById(R.id.layout_dots);

		imagePages = new ArrayList<ImageView>();
		// One dot per item, in item order, so dot i corresponds to pager page i and to
		// items.get(i).
		for(int i=0; i<pageCount; i++) {
			 ImageView imageCircle = createDotIcon(i);
			 imagePages.add(imageCircle);
			 pagerLayout.addView(imageCircle);
		}
		
		pager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new IntroAdapter(getSupportFragmentManager(),pageCount,items);
		pager.setAdapter(pagerAdapter);
		// onPageSelected fires for swipes and also for setCurrentItem in onNextIntro, so both
		// paths go through setCurrentIndex.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				setCurrentIndex(index);				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// not needed
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// not needed
				
			}
		});
		
		TextView skip = (TextView) findViewById(R.id.labelSkip);
		skip.setText(AppStrings.getLCIDString(this,"INTRO.CLOSE"));
		Button skipButton = (Button) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Screen screen = ATITracker.addScreenWithName("Infos");
				ATITracker.addChapterToScreen(screen, "Infos");
				ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, "Infos");
				ATITracker.sendScreen(screen);
				ATITracker.addGestureWithName(GestureName.Click, trackingTitle, null, "Überspringen", GestureType.Touch);

				finish();
			}
		});
		skipButton.setContentDescription(AppStrings.getLCIDString(this,"INTRO.CLOSE"));
		
		
		Button nextButton = (Button) findViewById(R.id.continue_Button);
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onNextIntro();
				
			}
		});
		
		// Setting the adapter does not report page 0 as selected, so the first page is synced
		// here; this also logs the start page's tracking gesture.
		setCurrentIndex(0);
		
		// reportFullyDrawn is only available from API 19, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			try {
				this.reportFullyDrawn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dot i is 10dp square with a left margin of 20*i dp; for example, dot 2 starts 40dp in, which
	 * spaces the dots by margin alone.
	 */
	private ImageView createDotIcon(int i) {
		ImageView dot = new ImageView(this);
		dot.setImageResource(R.drawable.intro_circle);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) convertDpToPixel(10, this);
		params.height = (int) convertDpToPixel(10, this);
		params.setMargins((int) convertDpToPixel(20*i,this), 0, 0, 0);
		dot.setLayoutParams(params);
		dot.requestLayout();
		return dot;
	}

	private float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline; for example, 10dp at 480 dpi gives 10 *
		// 3 = 30 px. Callers truncate the result with an int cast.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void onNextIntro() {
		// On the last page it finishes with the same tracking as skip. Otherwise it moves the
		// pager forward, and the page listener then calls setCurrentIndex.
		if(isLastIntro()){
			Screen screen = ATITracker.addScreenWithName("Infos");
			ATITracker.addChapterToScreen(screen, "Infos");
			ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, "Infos");
			ATITracker.sendScreen(screen);
			ATITracker.addGestureWithName(GestureName.Click, trackingTitle, null, "Überspringen", GestureType.Touch);

			finish();
			return;
		}
		pager.setCurrentItem(currentIndex+1);
	}

	private boolean isLastIntro(){
		// True only at the final index; with 4 items, index 3 gives 3 + 1 >= 4. With a single
		// item, page 0 is both first and last.
		return currentIndex +1 >= items.size();
	}
	
	private void setCurrentIndex(int index) {
		currentIndex = index;
		GeoItem g = items.get(currentIndex);
		String title = g.getProperty("TITLE");
		
		// Index 0 is checked first, so a one-item walkthrough is tagged as start. Middle pages use
		// 1-based numbers; for example, index 2 gives "App Rundgang Schritt 3".
		if(currentIndex == 0) {
			trackingTitle = "App Rundgang Start";
		}else if(isLastIntro()){
			trackingTitle = "App Rundgang Ende";
		} else {
			int tmp = currentIndex + 1;
			trackingTitle = "App Rundgang Schritt " + String.valueOf(tmp);
		}
		// Logged on every selection, including the initial sync and swipes, not only on
		// next-button taps.
		ATITracker.addGestureWithName(GestureName.Click, trackingTitle, null, "Weiter", GestureType.Touch);

		
		TextView labelTitle = (TextView) findViewById(R.id.labelTitle);
		labelTitle.setText(title);
		labelTitle.setContentDescription(title);

		
		TextView labelDesc = (TextView)findViewById(R.id.labelDesc);
		labelDesc.setMovementMethod(new ScrollingMovementMethod());
		labelDesc.setText(g.getProperty("NAME"));
		
		//label for next button
		TextView labelButtonTitle = (TextView)findViewById(R.id.labelButtonTitle);
		if(isLastIntro()){
			labelButtonTitle.setText(AppStrings.getLCIDString(this,"INTRO.END"));
		} else{
			labelButtonTitle.setText(AppStrings.getLCIDString(this,"INTRO.NEXT"));
		}
		
		Button continueButton = (Button)findViewById(R.id.continue_Button);
		// Copies the label text so that screen readers announce exactly what is shown.
		continueButton.setContentDescription(labelButtonTitle.getText());
		
		
		
		int c = 0;
		for (ImageView d : imagePages) {
			if(currentIndex==c) {
				d.setImageResource(R.drawable.intro_circle_fill);
			} else {
				d.setImageResource(R.drawable.intro_circle);
			}
			c++;
		}
		
		// Only the first four pages set a pager description; any later index keeps the previous
		// one.
		if(currentIndex==0){
			pager.setContentDescription(AppStrings.getLCIDString(this,"ACCESSIBILITY_INTRO_PICTURE1"));
		}else if(currentIndex==1){
			pager.setContentDescription(AppStrings.getLCIDString(this,"ACCESSIBILITY_INTRO_PICTURE2"));
		}else if(currentIndex==2){
			pager.setContentDescription(AppStrings.getLCIDString(this,"ACCESSIBILITY_INTRO_PICTURE3"));
		}else if(currentIndex==3){
			pager.setContentDescription(AppStrings.getLCIDString(this,"ACCESSIBILITY_INTRO_PICTURE4"));
		}
		

	}
	
	private void createItems() {
		// Sorts the list instance held by AppData in place, so other readers of intros also see it
		// in SORT order.
		items = AppData.getInstance(this).intros;
		GeoItemComparator comparator = new GeoItemComparator(new String[] { "SORT" });
		Collections.sort(items, comparator);
	}

	// helper methods for showing the activity
	public static void show(Context context) {
		Intent intent = new Intent(context, IntroActivity.class);
		context.startActivity(intent);
	}
}
