/*
 * Shows the instruction of one route step as a page. onCreateView reads the step index from the
 * fragment arguments, takes the route from the RoutePlayerCtrl singleton's map view and renders
 * that step's HTML instructions. Tapping the page asks the controller to show the route parts.
 * When the page becomes visible to the user, the text view gets accessibility focus shortly
 * afterwards.
 */
package ch.sbb.oevnavi.route.routing;

import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.sbb.oevnavi.MainActivity;
import ch.sbb.oevnavi.R;

public class RoutePlayerFragment extends Fragment {
    TextView textRouteInfo;
    private int stepId;

    public void onClick() {
        RoutePlayerCtrl.getInstance().onShowRouteParts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.element_route_player_item, container, false);
        // A missing ROUTEPART_INDEX reads as 0, which shows the first step.
        int index = getArguments().getInt("ROUTEPART_INDEX");
        try {
            Route route = RoutePlayerCtrl.getInstance().getLocMapView().getRoute();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoutePlayerFragment.this.onClick();
                }
            });
            textRouteInfo = view.findViewById(R.id.textRouteInfo);
            Step[] steps = route.getSteps();
            setStepId(index);
            textRouteInfo.setText(Html.fromHtml(steps[(index)].instructions));
            applyIcon(view);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Empty hook, called after the text is set; subclasses can override it to decorate the
     * inflated view.
     */
    protected void applyIcon(View view) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // textRouteInfo stays null until onCreateView runs, so a visibility hint that arrives
        // before creation does nothing.
        if (isVisibleToUser && textRouteInfo != null) {
            Handler h = new Handler(textRouteInfo.getContext().getMainLooper());
            // After 100 ms on the main looper, the view sends an accessibility-focused event and
            // requests input focus, so an accessibility service moves to the newly shown
            // instruction.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (textRouteInfo != null) {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textRouteInfo.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                textRouteInfo.requestFocus();
                            }
                        });
                    }
                }
            }, 100);
        }
    }

    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }
}
