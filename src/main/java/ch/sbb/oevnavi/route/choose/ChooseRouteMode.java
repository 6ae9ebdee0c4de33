/*
 * A compound view with two buttons, one for the regular and one for the accessible route kind; it
 * keeps the selected kind, marks its button active and reports every selection to an
 * IModeListener. The host reads getMode to choose the kind of route to request and pushes travel
 * times back through setMinutes, which also updates the buttons' accessibility descriptions. The
 * buttons are looked up in onFinishInflate, so the view must be inflated from a layout that
 * contains them before setMode or setMinutes is called.
 */
package ch.sbb.oevnavi.route.choose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

public class ChooseRouteMode extends LinearLayout {

    public interface IModeListener {
        void onRouteKindChanged(int mode);
    }



    /**
     * These values double as the kind argument of setMinutes.
     */
    public static final int KIND_NORMAL = 1;
    public static final int KIND_ACCESS = 2;

    private ChooseRouteModeButton distNormal;
    private ChooseRouteModeButton distAccess;

    /**
     * Starts as KIND_NORMAL and is set again by onFinishInflate.
     */
    private int mode = KIND_NORMAL;

    private IModeListener modeListener;

    public ChooseRouteMode(Context context) {
        super(context);
    }

    public ChooseRouteMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        distNormal = (ChooseRouteModeButton)findViewById(R.id.distNormal);
        distNormal.setKind(KIND_NORMAL);
        distNormal.setText("---");
        distNormal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNormalClick();
            }
        });

        distAccess = (ChooseRouteModeButton)findViewById(R.id.distAccess);
        distAccess.setKind(KIND_ACCESS);
        distAccess.setText("---");
        distAccess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccessClick();
            }
        });

        ((TextView)findViewById(R.id.labelKind)).setText(AppStrings.getLCIDString(getContext(), "ROUTE.KIND"));

        // The listener is normally still null at this point, so the initial selection sends no
        // callback.
        setMode(KIND_NORMAL);

        distNormal.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.REGULAR_ROUTE"));
        distAccess.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.ACCESSIBLE_ROUTE"));
    }

    public IModeListener getModeListener() {
        return modeListener;
    }

    public void setModeListener(IModeListener modeListener) {
        this.modeListener = modeListener;
    }

    /**
     * Any value other than KIND_NORMAL activates the accessible button; the listener is notified
     * on every call, even when the mode is unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;

        // the selected kind's button gets MODE_ACTIVE, the other one MODE_INACTIVE
        if (mode == KIND_NORMAL) {
            distNormal.setMode(ChooseRouteModeButton.MODE_ACTIVE);
            distAccess.setMode(ChooseRouteModeButton.MODE_INACTIVE);
        }
        else {
            distNormal.setMode(ChooseRouteModeButton.MODE_INACTIVE);
            distAccess.setMode(ChooseRouteModeButton.MODE_ACTIVE);
        }

        if (modeListener != null)
            modeListener.onRouteKindChanged(mode);
    }

    public int getMode() {
        return this.mode;
    }

    private void onNormalClick() {
        // The gesture is tagged before the mode change, whose listener may start a recalculation.
        ATITracker.addGestureWithName(GestureName.Click,ATITracker.getCurrentAppVariableScreen(), "Routenplaner",
                "Reguläre Route", GestureType.Touch);
        setMode(KIND_NORMAL);
    }

    private void onAccessClick() {
        ATITracker.addGestureWithName(GestureName.Click,ATITracker.getCurrentAppVariableScreen(), "Routenplaner",
                "Barrierefreie Route", GestureType.Touch);
        setMode(KIND_ACCESS);
    }

    /**
     * On failure the passed minutes are replaced by -1; any kind other than KIND_NORMAL updates
     * the accessible button.
     */
    public void setMinutes(int kind, boolean calculatedSuccessfully, int minutes) {
        if (!calculatedSuccessfully)
            minutes = -1;

        if (kind == KIND_NORMAL)
            distNormal.setMinutes(minutes);
        else
            distAccess.setMinutes(minutes);
    }


    /**
     * The "[x]" placeholder in the description is replaced by the minutes text; on failure the
     * description is left as it was.
     */
    public void setMinutes(int kind, boolean calculatedSuccessfully, String minutes) {
        if (!calculatedSuccessfully)
            minutes = "-1";

        if (kind == KIND_NORMAL) {

            distNormal.setMinutes(minutes);

            if (calculatedSuccessfully)
                distNormal.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.REGULAR_ROUTE.TIME").replace("[x]", minutes));
        }
        else {
            distAccess.setMinutes(minutes);

            if (calculatedSuccessfully)
                distAccess.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.ACCESSIBLE_ROUTE.TIME").replace("[x]", minutes));
        }
    }


    /**
     * Unlike the two-argument variant, failure also sets a NOTIME description; the displayed text
     * comes from showMinutes while the spoken number comes from time_in_minutes, so showMinutes "5
     * min" with 5 puts "5" in place of "[x]".
     */
    public void setMinutes(int kind, boolean calculatedSuccessfully, String showMinutes, int time_in_minutes) {
        if (!calculatedSuccessfully) {
            showMinutes = "-1";
        }
        if (kind == KIND_NORMAL) {
            distNormal.setMinutes(showMinutes);
            if (calculatedSuccessfully){
                distNormal.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.REGULAR_ROUTE.TIME").replace("[x]", time_in_minutes + ""));
            }
            else {
                distNormal.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.REGULAR_ROUTE.NOTIME").replace("[x]", time_in_minutes + ""));
            }
        }
        else {
            distAccess.setMinutes(showMinutes);
            if (calculatedSuccessfully) {
                distAccess.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.ACCESSIBLE_ROUTE.TIME").replace("[x]", time_in_minutes + ""));
            }
            else {

                distAccess.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.ACCESSIBLE_ROUTE.NOTIME").replace("[x]", time_in_minutes + ""));
            }
        }
    }

}
