/*
 * Turns the ranked beacon positions into one final position by running a configurable chain of
 * post-processing functions, then reports the winner's height to the pressure level watcher.
 * Settings come from notifySettingsChanged or, on first use, from defaults in which only time
 * interpolation is enabled. init builds the chain with space interpolation ahead of time
 * interpolation, so smoothing acts on the already averaged top entry. Each function receives the
 * list returned by the previous one and may replace it.
 */
package android.calterix.com.library.locator.beacon.position_post_processor;

import android.calterix.com.library.locator.beacon.Beacon_Position;
import android.calterix.com.library.locator.interfaces.ISettingsChanged;
import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;
import android.calterix.com.library.locator.pressure.Pressure_LevelWatcher;

import java.util.ArrayList;

public class Beacon_PositionPostProcessor implements ISettingsChanged {
    private boolean isInitDone = false;
    private Beacon_PositionPostProcessorSettings settings;
    private ArrayList<Beacon_PositionPostProcessorFunction> functions;

    private Pressure_LevelWatcher thePressureLevelWatcher = null;

    public Beacon_PositionPostProcessor() {
        // The watcher is fetched once, so heights go to whichever instance the provider held when
        // this object was constructed.
        thePressureLevelWatcher = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher();
    }

    /**
     * load settings for Locationpositionpostprocessor
     */
    private Beacon_PositionPostProcessorSettings buildSettingsByAppConfigAndDefault() {
        Beacon_PositionPostProcessorSettings settings =
                new Beacon_PositionPostProcessorSettings();
        settings.setCalcAccuracy_On(false);
        settings.setGPSAffinity_On(false);
        settings.setExcludedRefPoints_On(false);
        settings.setSpaceInterpolation_On(false);
        // Space interpolation is off in these defaults, so this count of 5 takes effect only if a
        // settings change turns it on.
        settings.setSpaceInterpolation_Value(5);
        settings.setFloorChange_On(false);
        settings.setTimeInterpolation_On(true);
        settings.setTimeInterpolation_DFactor(0.1f);
        settings.setTimeInterpolation_PFactor(0.15f);
        return settings;
    }

    @Override
    public synchronized void notifySettingsChanged(String s, String s1) {
        if (settings == null) {
            settings = new Beacon_PositionPostProcessorSettings();
        }
        if (settings.doApplyAndReturnChanged(s, s1)) {
            init(settings);
        }
    }

    protected void init(Beacon_PositionPostProcessorSettings settings) {
        functions = new ArrayList<Beacon_PositionPostProcessorFunction>();


        if (settings.getSpaceInterpolation_On()) {
            Beacon_FunctionPositionSpacePostProcessor nFunc = new Beacon_FunctionPositionSpacePostProcessor();
            nFunc.setCountInterpolationPoints(settings.getSpaceInterpolation_Value());
            functions.add(nFunc);
        }

        if (settings.getTimeInterpolation_On()) {
            // A new instance starts with no history, so every settings change that rebuilds the
            // chain also restarts time smoothing.
            Beacon_FunctionTimeInterpolationPostProcessor nFunc = new Beacon_FunctionTimeInterpolationPostProcessor();
            nFunc.setdFactor(settings.getTimeInterpolation_DFactor());
            nFunc.setpFactor(settings.getTimeInterpolation_PFactor());
            functions.add(nFunc);
        }
        this.settings = settings;
        isInitDone = true;
    }

    /**
     * evaluate quality of assigned height and send it to the pressure watcher for further evaluation.
     * The quality is based on the heights of the following positions.
     *
     * @param beacon_pos
     */
    private void assignHeightToPressureLevelWatcher(ArrayList<Beacon_Position> beacon_pos) {
        Beacon_Position firstPosition = beacon_pos.get(0);

        // A negative z quality marks the reference point's height as unusable.
        float aktPositionQuality = firstPosition.getRefPoint().getZQuality();
        // in case value is invalid , no quality , do not use.
        if (aktPositionQuality < 0) {
            return;
        }
        int countPositions = beacon_pos.size();


        float z_simple_weighting = firstPosition.getZ();

        // only the first five positions are compared.
        for (int i = 1; i < countPositions && i < 5; i++) {
            Beacon_Position p = beacon_pos.get(i);

            //we increment in case height displacement is lower than 0.5
            if (Math.abs(z_simple_weighting - p.getZ()) < 0.5) {
                aktPositionQuality += 0.1f;
            } else {
                aktPositionQuality -= 0.1f;
            }
        }

        // not enought quality visible in history.
        if (aktPositionQuality < 0.1f) {
            return;
        }
        // Agreeing neighbours can push the quality above 1, so it is capped before it is passed
        // on.
        if (aktPositionQuality > 1) {
            aktPositionQuality = 1;
        }

        thePressureLevelWatcher.assignHeight(z_simple_weighting, aktPositionQuality);
    }

    /**
     * perform Post Processing and issue result.
     * If the list is empty, null is returned.
     *
     * @param beacon_pos
     */

    public Beacon_Position doPostProcessing(ArrayList<Beacon_Position> beacon_pos) {
        if (!isInitDone) {
            init(buildSettingsByAppConfigAndDefault());
        }

        // Each function may return a new list, so the loop reassigns beacon_pos instead of relying
        // on in-place edits.
        for (Beacon_PositionPostProcessorFunction f : functions) {
            beacon_pos = f.apply(beacon_pos);
        }

        if(beacon_pos.size() == 0) {//no position at all.
            return null;
        }

        // The first entry is the result, after the chain has rewritten its coordinates.
        Beacon_Position p = beacon_pos.get(0);


        assignHeightToPressureLevelWatcher(beacon_pos);
        return p;
    }

    /**
     * dumps setting into array.
     */
    public String[] dumpSettings() {
        if (settings != null) {
            return settings.dumpSettings();
        }
        return new String[0];
    }
}
