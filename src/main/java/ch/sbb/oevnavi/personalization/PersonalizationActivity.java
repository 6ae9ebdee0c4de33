/*
 * Screen where the user reorders home tiles and home modules by dragging. onCreate builds two
 * DragListViews, each fed the stored order that PersonalizationUtil applies under the key TILES or
 * MODULES. Two segment buttons switch which list's layout is visible. onPause writes both
 * adapters' current order back under the same keys, so edits persist whenever the screen leaves
 * the foreground. Load and view events are reported through ATITracker.
 */
package ch.sbb.oevnavi.personalization;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.station.PersonalizableHomeModuleUtil;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.calterix.geoitems.GeoItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class PersonalizationActivity extends ATITrackerActivity implements TitleBarDelegate {
	private DragListView tilesList;
	private DragListView modulesList;
	private TitleBarController titleBarController;
    private PersonalizationAdapter tilesAdapter;
    private PersonalizationAdapter modulesAdapter;
    private ConstraintLayout tilesLayout;
    private ConstraintLayout modulesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalization);
		// Starts ATITracker's load-time measurement before the views and lists are built.
		ATITracker.startLoadTimeMeasurement();

		// Both layouts are looked up before initButtonsAndHeadlines, whose click handlers toggle
		// their visibility.
		tilesLayout = findViewById(R.id.tilesLayout);
		modulesLayout = findViewById(R.id.modulesLayout);

		initButtonsAndHeadlines();


		View titleBarView = findViewById(R.id.personalizationTitleBarCtrl);
		titleBarController = new TitleBarController(titleBarView, this);
		titleBarController.setDelegate(this);
		titleBarController.setTitle(AppStrings.getLCIDString(this, "DRAWER.PERSONALIZATION"));

		AppData appData = AppData.getInstance(this);

		tilesList = findViewById(R.id.tilesList);
		initList(tilesList);
		ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
		// The grabandrelax tile comes before the home tiles in the default order, which the stored
		// personalization then applies to. Data without that tile has none.
		if (appData.grabandrelax != null) {
			geoItems.add(appData.grabandrelax);
		}
		geoItems.addAll(appData.homeTiles);
		ArrayList<PersonalizedGeoItem> listItems = PersonalizationUtil.personalizeGeoItems(this, "TILES", geoItems);
        // Each item gets its list index as a long id for the drag adapter, so ids follow the
        // personalized order at load time and the first shown tile has id 0.
        ArrayList<Pair<Long, PersonalizedGeoItem>> list = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            PersonalizedGeoItem item = listItems.get(i);
            list.add(new Pair<>((long) i, item));
        }

		tilesList.setLayoutManager(new LinearLayoutManager(this));
        tilesAdapter = new PersonalizationAdapter(list,
                R.layout.element_personalizableui, R.id.dragableIcon, false, tilesList);
        createPersonalizableDragList(tilesList, tilesAdapter);


		modulesList = findViewById(R.id.modulesList);
		initList(modulesList);
		// Modules come from PersonalizableHomeModuleUtil instead of AppData and go through the
		// same personalize-and-pair steps as the tiles.
		ArrayList<PersonalizedGeoItem> listItemsModules = PersonalizationUtil.personalizeGeoItems(this, "MODULES", PersonalizableHomeModuleUtil.createHomeModules(this));
        ArrayList<Pair<Long, PersonalizedGeoItem>> listModules = new ArrayList<>();
        for (int i = 0; i < listItemsModules.size(); i++) {
            PersonalizedGeoItem item = listItemsModules.get(i);
            listModules.add(new Pair<>((long) i, item));
        }

        modulesList.setLayoutManager(new LinearLayoutManager(this));
        modulesAdapter = new PersonalizationAdapter(listModules,
                R.layout.element_personalizableui, R.id.dragableIcon, false, modulesList);
        createPersonalizableDragList(modulesList, modulesAdapter);



		// Reports the screen as fully drawn once both lists are bound, only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			reportFullyDrawn();
		}

		// taggingTitle and screen are inherited from ATITrackerActivity; the title also becomes
		// the chapter and current-screen variable in sendScreenTaggingEvent.
		taggingTitle = "Personalisierung";
		screen = ATITracker.addScreenWithName(taggingTitle);
		sendScreenTaggingEvent();

	}

	private void sendScreenTaggingEvent() {
		ATITracker.addChapterToScreen(screen, taggingTitle);
		ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
		ATITracker.sendScreen(screen);
	}

	private void initButtonsAndHeadlines() {

		final String headlineTiles = AppStrings.getLCIDString(this, "HOME.PERSONALIZATION.SECTION.TILES");
		final String headlineModules = AppStrings.getLCIDString(this, "HOME.PERSONALIZATION.SECTION.MODULES");

		final Button btnHeaderTiles = findViewById(R.id.tilesButton);
		final Button btnHeaderModules = findViewById(R.id.modulesButton);

		// Colors and drawables are fetched once and shared by both click handlers, which swap them
		// to mark the selection: white text on the dark background for the selected segment, black
		// on light for the other.
		final int whiteColor = getApplication().getResources().getColor(R.color.swisspass_white);
		final int blackColor = getApplication().getResources().getColor(R.color.swisspass_black);
		final Drawable darkBackground = getApplication().getResources().getDrawable(R.drawable.segmentbuttonselected);
		final Drawable lightBackground = getApplication().getResources().getDrawable(R.drawable.segmentbuttondeselected);

		btnHeaderTiles.setText(headlineTiles);
		btnHeaderTiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ATITracker.addGestureWithName(GestureName.Click, "Personalisierung", "Tiles", "selected", GestureType.Touch);
				tilesLayout.setVisibility(View.VISIBLE);
				modulesLayout.setVisibility(View.GONE);

				btnHeaderTiles.setTextColor(whiteColor);
				btnHeaderModules.setTextColor(blackColor);
				btnHeaderTiles.setBackground(darkBackground);
				btnHeaderModules.setBackground(lightBackground);
			}
		});

		btnHeaderModules.setText(headlineModules);
		btnHeaderModules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ATITracker.addGestureWithName(GestureName.Click, "Personalisierung", "Modules", "selected", GestureType.Touch);
				tilesLayout.setVisibility(View.GONE);
				modulesLayout.setVisibility(View.VISIBLE);

				btnHeaderTiles.setTextColor(blackColor);
				btnHeaderModules.setTextColor(whiteColor);
				btnHeaderTiles.setBackground(lightBackground);
				btnHeaderModules.setBackground(darkBackground);
			}
		});
	}

	/**
	 * Enables the vertical scrollbar and installs a drag listener whose callbacks do nothing; the
	 * order is read from the adapters in onPause instead.
	 */
	private void initList(DragListView listView) {
		listView.getRecyclerView().setVerticalScrollBarEnabled(true);
		listView.setDragListListener(new DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragStarted(int position) {
			}

			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
			}
		});
	}

	private void createPersonalizableDragList(DragListView tilesList, PersonalizationAdapter tilesAdapter) {
		tilesList.setAdapter(tilesAdapter, true);
		// Disallows horizontal dragging, so items only move up or down within the list.
		tilesList.setCanDragHorizontally(false);
	}

	/**
	 * Scales by the system display density and truncates: 10 dp at density 2.625 gives 26 px, not
	 * 26.25.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Launches the screen from any activity with an explicit intent that carries no extras.
	 */
	public static void show(Activity act) {
		act.startActivity(new Intent(act, PersonalizationActivity.class));
	}

	@Override
	public void onTitleBarBackClicked() {
		// The slide animations are set right after finish, so the closing screen slides out to the
		// right as the previous one slides in from the left.
		finish();
		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();

        // Runs on every pause, not only on back, so an order changed before leaving the app is
        // kept; each adapter is saved under the key it was loaded with.
        PersonalizationUtil.writePersonalization(this, tilesAdapter, "TILES");
        PersonalizationUtil.writePersonalization(this, modulesAdapter, "MODULES");
	}
}
