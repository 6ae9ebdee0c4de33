/*
 * Scores how well one reference point matches a live beacon scan, giving the value that the finder
 * weighs and sorts by. calc walks the scan's beacons from best quality down and, when the route
 * map supplies an address set, skips beacons outside it. For up to six beacons it compares the
 * perceived strength with the reference strength through getProbability, multiplies the per-beacon
 * ratios and reduces them to their geometric mean. getProbability memoises each in-range
 * (perceived, reference) pair in two 101-by-101 tables, so scoring many reference points against
 * one scan reuses earlier evaluations.
 */
package android.calterix.com.library.locator.beacon.position_finder;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.beacon.BeaconInfo;
import android.calterix.com.library.locator.beacon.Beacon_MacAdrRouteHelper;
import android.calterix.com.library.locator.beacon.Beacon_RefPoint;
import android.calterix.com.library.locator.beacon.Beacon_ReferenceRouteMap;
import android.calterix.com.library.locator.beacon.Beacon_Scan;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.math.NormalDistribution;

import java.util.Set;
import java.util.TreeMap;

/**
 * Rates a reference point against a scan by comparing the signal strengths
 * of the strongest beacons with a normal distribution.
 */
class BeaconFunctionNormalDistribution extends BeaconPositionFinderFunction {
    private NormalDistribution normalDistribution;
    private boolean useNegCriterium;

    /**
     * Marks which entries of probabilityCache already hold a computed value; the indices are
     * signal strengths, so only values 0 to 100 can be cached.
     */
    private boolean [][] fAvailable = new boolean[101][101];
    private float [][] probabilityCache = new float[101][101];

    private final double PROP_AP_ALREADY_EXISTS = 0.8; // 80%
    private final double PROP_SEEN_IF_AP_EXISTS = 0.8; // 80%
    private final double PROP_AP_IN_SCAN = PROP_AP_ALREADY_EXISTS * PROP_SEEN_IF_AP_EXISTS; // = 0.64

    private int mode = MODE_AVERAGE_PROP;
    public final static int MODE_POSITIVE_PROP = 1;
    public final static int MODE_NEGATIVE_PROP = 2;
    public final static int MODE_AVERAGE_PROP = 3;

    public BeaconFunctionNormalDistribution() {
        super("NormalDistributionFunction");
        init();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUseNegCriterium(boolean useNegCriterium) {
        this.useNegCriterium = useNegCriterium;
    }

    protected void init() {
        normalDistribution = new NormalDistribution();
    }

    /**
     * Centres the distribution on the perceived strength, with a sigma from getSigma, and
     * evaluates it at the reference strength; an index outside 0 to 100 throws inside the try and
     * yields 0.
     */
    protected double getProbability(int perceived, int reference) {
        try {

            if (!fAvailable[perceived][reference]) {

                double standardabweichung = getSigma(perceived);
                normalDistribution.setExpectedValue(perceived);
                normalDistribution.setSigma(standardabweichung);
                double ret = normalDistribution.f(reference);

                fAvailable[perceived][reference] = true;
                probabilityCache[perceived][reference] = (float)ret;
            }
            return probabilityCache[perceived][reference];
        } catch (Exception ex) {
            // out of bounds
            return 0.0d;
        }
    }

    @Override
    public double calc(Beacon_RefPoint rp, Beacon_Scan scan) {
        double errPruefsumme = 0;
        double temp2 = 1.0d;


        TreeMap<Long, Integer> liste = scan.getScanCompcact().getSignalStrengthByMacAddresses();
        TreeMap<Long, Integer> referenceList = rp.getRefScan().getScanCompcact()
                .getSignalStrengthByMacAddresses();

        Beacon_ReferenceRouteMap brRM = LocationServiceBundleDataProvider.getInstance().getBeaconRefRouteMap();
        Beacon_MacAdrRouteHelper macAdrRouteHelper = null;
        if(brRM != null) {
            macAdrRouteHelper = brRM.getMacAdrRouteHelper();
        }
        Set<MacAddress> macAdresses = null;
        if(macAdrRouteHelper != null) {
            macAdresses = macAdrRouteHelper.getAllMacAdresses();
        }

        // counterB is tested before it is decremented, and the break comes after the beacon has
        // been used, so with maxB 5 at most six beacons contribute; beacons skipped by the address
        // filter are not counted.
        int counterB;
        int maxB = 5;
        counterB = maxB;

        for (BeaconInfo info : scan.getSortedBeaconInfosByQuality1MaxFirst()) {
            if (macAdresses!=null && !macAdresses.contains(info.getMacAddress())) {
                continue;
            }
            long longVal = info.getMacAddress().getLongVal();

            // A beacon that is missing from the reference scan is compared as strength 0.
            int rv = (referenceList.containsKey(longVal)) ? referenceList.get(longVal) : 0;

            int pruefelement = liste.get(longVal);
            double probValue = getProbability(pruefelement, rv);

            errPruefsumme += 1;
            // The floor keeps a single unmatched beacon from driving the whole product to zero.
            probValue = (probValue < 0.001) ? 0.001 : probValue;


            // The denominator evaluates the distribution for rv at its own centre, so each factor
            // relates the match to a perfect hit; ratios 0.5 and 0.8 give a product of 0.4 and,
            // through the return line, a mean of about 0.632.
            temp2 *= (probValue / getProbability(rv, rv));
            if (counterB-- <= 0) {
                break;
            }
        }

        // geometric mean of the probability ratios
        return (errPruefsumme > 0.0) ? Math.pow(temp2, 1.0d / errPruefsumme) : 0.90;
    }

    /**
     * Rises linearly from 0.5 at v=0 to 1 at v=10 and stays at 1 above that; v=4 gives 0.7.
     */
    protected double getNegProbability(double v) {
        return (v >= 10) ? 1 : (v * 0.5) / 10 + 0.5;
    }

    /**
     * Sigma grows linearly from 2 to 10 for values up to 30.
     */
    protected double getSigma(double v) {
        double factor = 30.0;
        double minSigma = 2;
        double maxSigma = 10;

        // v=15 gives f=0.5 and a sigma of 2 + 8 * 0.5 = 6; any v of 30 or more is capped at f=1,
        // which gives sigma 10.
        double f = v / factor;
        f = f > 1 ? 1 : f;
        return minSigma + (maxSigma - minSigma) * f;
    }

    @Override
    public void restart() {

    }
}
