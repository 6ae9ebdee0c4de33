/*
 * A custom layout that presents route steps as ViewPager pages and as list rows, with previous and
 * next buttons, all kept in step with a LocMapView. Nothing is wired until init is called with the
 * map. init finds the child views, sets the labels and click handlers, and then initViewPager
 * builds one RoutePlayerFragment per step plus the list items. Step changes go through the map:
 * paging calls setStep, the buttons select the previous or next step on the map, and updateStep
 * then moves the pager to the map's current step id. A static field exposes the currently attached
 * control.
 */
package ch.sbb.oevnavi.route.routing;

import android.content.Context;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.PageInfo;
import ch.sbb.oevnavi.general.SectionsPagerAdapter;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;

import java.util.ArrayList;

public class RoutePlayerCtrl extends RelativeLayout {

    public ViewPager viewPager;
    public SectionsPagerAdapter mSectionsPagerAdapter;
    private View buttonPrevRoutePart;
    private View buttonNextRoutePart;
    private LocMapView locMapView;
    private LinearLayout layoutRouteParts;
    /**
     * Last page position chosen by the user. It is -1 until a page is selected.
     */
    private int currentIndex = -1;
    private ListView stepListItems;

    private TableAdapter adapter;
    private ArrayList<TableItem> currentItems;

    /**
     * Set in the constructor and on attach. It is cleared on detach only if it still points here,
     * so an older control detaching cannot clear a newer one.
     */
    private static RoutePlayerCtrl instance;

    public RoutePlayerCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
    }

    /*
    *   set the instance when the layout is inflated
    * */
    public static RoutePlayerCtrl getInstance() {
        return instance;
    }

    // region display and update

    private void onCloseRouteParts() {
        layoutRouteParts.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        instance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Comparing first keeps another control that attached later from being nulled.
        if (instance == this) {
            instance = null;
        }
    }

    public void onShowRouteParts() {
        layoutRouteParts.setVisibility(View.VISIBLE);
    }


    /**
     * The map's step is set first and the pager is then read back from the map, so the pager and
     * buttons show whatever step the map reports.
     */
    public void setStep(int newStepNumber)  {
        locMapView.setRouteStep(newStepNumber);
        updateStep();
    }

    private void updateStep() {
        // Uses the step id as the page index. This matches setRouteParts, which creates page i for
        // step i.
        viewPager.setCurrentItem(locMapView.getCurrentStepId());
        updateNavigationButtonVisibility();
    }

    // endregion

    private void setRouteParts(TableAdapter adapter) {
        // Replaces the pager adapter made in initViewPager with a new one, then adds one fragment
        // per step carrying its index as ROUTEPART_INDEX. A route with null steps leaves the pager
        // empty.
        FragmentActivity context = (FragmentActivity) getContext();
        mSectionsPagerAdapter = new SectionsPagerAdapter(context.getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        Route route = locMapView.getRoute();
        Step[] steps = route.getSteps();
        if (steps != null) {

            for (int i = 0; i < steps.length; i++) {
                Bundle arguments = new Bundle();
                arguments.putInt("ROUTEPART_INDEX", i);
                RoutePlayerFragment rpiFragment = new RoutePlayerFragment();
                rpiFragment.setArguments(arguments);
                mSectionsPagerAdapter.add(new PageInfo(rpiFragment));
            }
            mSectionsPagerAdapter.notifyDataSetChanged();

        }
        // Refills the list adapter with the items that initViewPager built just before this call.
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }



    private void updateNavigationButtonVisibility()
    {
        // Uses INVISIBLE rather than GONE, so the buttons keep their space and the layout does not
        // shift at the first or last step.
        if (locMapView.hasPreviousStep()) {
            buttonPrevRoutePart.setVisibility(View.VISIBLE);
        }
        else {
            buttonPrevRoutePart.setVisibility(View.INVISIBLE);
        }
        if (locMapView.hasNextStep()) {
            buttonNextRoutePart.setVisibility(View.VISIBLE);
        }
        else {
            buttonNextRoutePart.setVisibility(View.INVISIBLE);
        }

    }

    public  LocMapView getLocMapView() {
        return locMapView;
    }

    /**
     * Must run before setStep or updateStep, since both use locMapView, viewPager and the buttons
     * set up here. RouteActivity calls it only after a successful route calculation.
     */
    public void init(final LocMapView locMapView) {
        this.locMapView = locMapView;
        layoutRouteParts = (LinearLayout) findViewById(R.id.layoutRouteParts);

        TextView labelShowRouteParts = (TextView) findViewById(R.id.labelShowRouteParts);
        labelShowRouteParts.setText(AppStrings.getLCIDString(getContext(), "ROUTDESC.SHOW"));

        TextView labelCloseRouteParts = (TextView) findViewById(R.id.labelCloseRouteParts);
        labelCloseRouteParts.setText(AppStrings.getLCIDString(getContext(), "ROUTDESC.CLOSE"));
        labelCloseRouteParts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRouteParts();
            }
        });

        buttonPrevRoutePart = findViewById(R.id.buttonPrevRoutePart);
        buttonPrevRoutePart.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.ROUTEPART.PREVIOUS"));
        buttonPrevRoutePart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the map to the previous step, syncs the pager and button visibility, then
                // animates the camera to that step.
                locMapView.selectPreviousStep();
                RoutePlayerCtrl.this.updateStep();
                locMapView.animateToCurrentStep();

                RoutePlayerCtrl.this.updateNavigationButtonVisibility();
            }
        });

        buttonNextRoutePart = findViewById(R.id.buttonNextRoutePart);
        buttonNextRoutePart.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.ROUTEPART.NEXT"));
        buttonNextRoutePart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the previous button, but moves to the next step.
                locMapView.selectNextStep();
                RoutePlayerCtrl.this.updateStep();
                locMapView.animateToCurrentStep();
                RoutePlayerCtrl.this.updateNavigationButtonVisibility();
            }
        });

        initViewPager();
    }

    private void initViewPager() {

        // The host context is cast to FragmentActivity because the pager needs its support
        // fragment manager.
        FragmentActivity context = (FragmentActivity) getContext();
        mSectionsPagerAdapter = new SectionsPagerAdapter(context.getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Passes the fragment's own step id rather than the raw position, so the map
                // receives the id the fragment was built for.
                RoutePlayerFragment currentFragment = (RoutePlayerFragment) mSectionsPagerAdapter.getItem(position);
                RoutePlayerCtrl.this.setStep(currentFragment.getStepId());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        stepListItems = (ListView) findViewById(R.id.stepListItems);
        stepListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The list items must exist before setRouteParts, which hands currentItems to the adapter.
        currentItems = createStepItems();
        adapter = new TableAdapter(context, currentItems);
        setRouteParts(adapter);
        stepListItems.setAdapter(adapter);
        updateNavigationButtonVisibility();
    }

    // region listview

    protected ArrayList<TableItem> createStepItems() {

        ArrayList<TableItem> list = new ArrayList<>();

        // Returns an empty list when the map, route or steps are missing. Otherwise it adds one
        // direction row per step, in route order.
        if (this.locMapView != null && this.locMapView.getRoute() != null && this.locMapView.getRoute().getSteps() != null) {
            Step[] steps = this.locMapView.getRoute().getSteps();

            for (Step s : steps) {
                list.add(TableItemCreator.creatRouteDirectionItem(s));
            }
        }

        return list;
    }

    // endregion
}
