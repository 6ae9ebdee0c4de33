/*
 * Ranks reference points against a beacon scan by running a list of scoring functions and sorting
 * the results. Settings arrive either through notifySettingsChanged, which rebuilds the function
 * list only when a change applies, or from built-in defaults on the first getPossiblePositions
 * call. init replaces the list and sets isInitDone, so defaults are not loaded afterwards. Each
 * reference point becomes a Beacon_Position whose result is the factor-weighted mean of all
 * function scores.
 */
package android.calterix.com.library.locator.beacon.position_finder;

import android.calterix.com.library.locator.beacon.Beacon_Position;
import android.calterix.com.library.locator.beacon.Beacon_RefPoint;
import android.calterix.com.library.locator.beacon.Beacon_Scan;
import android.calterix.com.library.locator.interfaces.ISettingsChanged;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BeaconPositionFinder implements ISettingsChanged {
    private BeaconPositionFinderSettings settings;
    private boolean isInitDone = false;
    private ArrayList<BeaconPositionFinderFunction> functions;
    private final BeaconPositionComparator beaconPositionComparator = new BeaconPositionComparator();

    /**
     * Orders positions by result, highest first, so the best match ends up at index 0; equal
     * results compare as 0 and keep their order under the stable Collections.sort.
     */
    private class BeaconPositionComparator implements Comparator<Beacon_Position> {
        @Override
        public int compare(Beacon_Position p0, Beacon_Position p1) {
            double v0 = p0.getResult();
            double v1 = p1.getResult();
            if(v0<v1) {
                return 1;
            } else if(v0>v1) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Settings start out empty on the first notification; init runs only when
     * doApplyAndReturnChanged reports a change, and that also marks the finder as initialised.
     */
    public void notifySettingsChanged(String s, String s1) {
        if (settings == null) {
            settings = new BeaconPositionFinderSettings();
        }
        if (settings.doApplyAndReturnChanged(s, s1)) {
            init(settings);
        }
    }

    /**
     * load settings for normal distribution
     */
    private BeaconPositionFinderSettings buildSettingsByAppConfigAndDefault() {
        BeaconPositionFinderSettings settings =
                new BeaconPositionFinderSettings();
        settings.setNormalDistribution_On(true);
        settings.setNormalDistribution_UseNegOn(false);
        // MODE_POSITIVE_PROP replaces the function's own default of MODE_AVERAGE_PROP.
        settings.setNormalDistribution_Mode(BeaconFunctionNormalDistribution.MODE_POSITIVE_PROP);
        settings.setNormalDistribution_Factor(1);
        return settings;
    }

    /**
     * A fresh list is built on each call, so functions from earlier settings are dropped; with the
     * normal-distribution function switched off, the list stays empty.
     */
    protected void init(BeaconPositionFinderSettings settings) {
        functions = new ArrayList<BeaconPositionFinderFunction>();
        if (settings.getNormalDistribution_On()) {

            BeaconFunctionNormalDistribution nFunc = new BeaconFunctionNormalDistribution();
            nFunc.setFactor(settings.getNormalDistribution_Factor());
            nFunc.setUseNegCriterium(settings.getNormalDistribution_UseNegOn());
            nFunc.setMode(settings.getNormalDistribution_Mode());
            functions.add(nFunc);
        }

        this.settings = settings;
        isInitDone = true;
    }




    /**
     * Weighted mean of the function results, using each function's factor as its weight; results
     * 0.8 with factor 1 and 0.4 with factor 3 give (0.8 + 1.2) / 4 = 0.5.
     */
    protected double calcFunctionResult(Beacon_RefPoint rp, Beacon_Scan scan) {

        double erg = 0;
        double factor = 0;
        for (BeaconPositionFinderFunction f : functions) {
            double funcFactor = f.getFactor();
            double er = f.calc(rp, scan);
            erg += er * funcFactor;
            factor += funcFactor;
        }
        erg /= factor;
        return erg;
    }

    /**
     * rates every reference point against the scan and returns the positions
     * sorted by result, highest first.
     */
    public ArrayList<Beacon_Position> getPossiblePositions(ArrayList<Beacon_RefPoint> alleRefScans, Beacon_Scan scan) {
        // Defaults are loaded only when no settings notification has initialised the finder yet.
        if (!isInitDone) {
            init(buildSettingsByAppConfigAndDefault());
        }

        ArrayList<Beacon_Position> retval = new ArrayList<Beacon_Position>();
        for (Beacon_RefPoint aktuellerRefPunkt : alleRefScans) {

            aktuellerRefPunkt.getRefScan().getBeaconInfos();

            Beacon_Position p = new Beacon_Position();

            double erg = calcFunctionResult(aktuellerRefPunkt, scan);
            p.setResult(erg);
            p.setRefPoint(aktuellerRefPunkt);
            retval.add(p);
        }
        // Sorting happens after every point has been scored, so callers can take the best match
        // from the first element.
        Collections.sort(retval, beaconPositionComparator);
        return retval;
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
