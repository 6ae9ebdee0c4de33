/*
 * Scores how closely a scan matches a reference point. For the strongest scanned access points, it
 * takes a normal density centred on the scanned strength at the reference strength, divides it by
 * the density's peak at the reference strength, and returns the geometric mean of these ratios.
 * Densities are cached per pair of integer strengths in the two 101 by 101 tables.
 */
package android.calterix.com.library.locator.wifi.position_finder;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.wifi.AccessPointInfo;
import android.calterix.com.library.locator.wifi.Wifi_MacAdrRouteHelper;
import android.calterix.com.library.locator.wifi.Wifi_RefPointCompact;
import android.calterix.com.library.locator.wifi.Wifi_ReferenceRouteMap;
import android.calterix.com.library.locator.wifi.Wifi_Scan;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class Wifi_FunctionNormalDistribution extends Wifi_PositionFinderFunction{
	public static final int MODE_POSITIVE_PROP = 1;
	public static final int MODE_NEGATIVE_PROP = 2;
	public static final int MODE_AVERAGE_PROP = 3;
	private Wifi_NormalDistribution normalDistribution;
	/**
	 * Cache indexed by signal values; both getProbability arguments must lie in 0..100.
	 */
	private boolean[][] probabilityAvailable = new boolean[101][101];
	private float[][] probabilities = new float[101][101];
	private boolean useNegCriterium;
	private int mode;
	private final double PROP_AP_ALREADY_EXISTS  = 0.8;
	private final double PROP_SEEN_IF_AP_EXISTS = 0.8;
	/**
	 * Product of the two factors: 0.8 * 0.8 = 0.64.
	 */
	private final double PROP_AP_IN_SCAN = PROP_AP_ALREADY_EXISTS*PROP_SEEN_IF_AP_EXISTS;

	
	public Wifi_FunctionNormalDistribution() {
		super("NormalDistributionFunction");
		mode = MODE_AVERAGE_PROP;
		init();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setUseNegCriterium(boolean useNegCriterium) {
		this.useNegCriterium = useNegCriterium;
	}

	protected void init() {
		normalDistribution = new Wifi_NormalDistribution();
		}

	// cached density of referenceValue for a normal distribution centered at av
	protected double getProbability(int av, int referenceValue) {
		// The single normalDistribution object is reset to this mean and sigma before each
		// computation, so a cached value never depends on earlier calls.
		if(!probabilityAvailable[av][referenceValue]){
			double sigma = getSigma(av);
			normalDistribution.setExpectedValue(av);
			normalDistribution.setSigma(sigma);
			double result = normalDistribution.f(referenceValue);
			probabilityAvailable[av][referenceValue] = true;
			probabilities[av][referenceValue] = (float)result;
		}
		return probabilities[av][referenceValue];
	}

	/**
	 * Maps a strength difference to a weight: 4 gives 0.5 + 4*0.05 = 0.7, and 10 or more gives 1.
	 */
	protected double getNegProbability(double difference) {
		if(difference>=10)
			return 1;
		else
			return 0.5 + difference*0.5/10;
	}

	/**
	 * Width grows with strength up to 30 and stays fixed above it: 0 gives 2, 15 gives 6, 30 or
	 * more gives 10.
	 */
	protected double getSigma(double x) {
		double xx = x / 30;
		if(xx>1) xx=1;
		return 2 + 8*xx;
	}


	public double calcCompact(Wifi_RefPointCompact rp, Wifi_Scan scan) {
		
		TreeMap<Long, Integer> avScanEntries = scan.getScanCompcact().getSignalStrengthByMacAddresses();

		TreeMap<Long, Integer> refScanEntries = rp.getRefScan().getSignalStrengthByMacAddresses();
		Set<Long> refScanEntrySet = refScanEntries.keySet();

		// only access points known to the reference route map are considered, if one is available
		Wifi_ReferenceRouteMap map = LocationServiceBundleDataProvider.getInstance().getWifiRefRouteMap();
		Set<MacAddress> allMacAdresses = null;

		if(map!=null)
		{
			Wifi_MacAdrRouteHelper helper = map.getMacAdrRouteHelper();

			if(helper!=null)
			{
				allMacAdresses = helper.getAllMacAdresses();
			}
		}

		double result = 1;
		double count = 0;
		int maxCount = 5;

		Collection<AccessPointInfo> sortedScanList = scan.getSortedAccessPointInfosByQuality1MaxFirst();

		Iterator<AccessPointInfo> it = sortedScanList.iterator();

		while(it.hasNext()) {

			AccessPointInfo api = it.next();

			MacAddress adr = api.getMacAddress();

			if(allMacAdresses!=null)
			{

				if(!allMacAdresses.contains(adr))
				{
					continue;
				}
			}

			long laddr = api.getMacAddress().getLongVal();
			int secondStrength = 0;
			// An access point missing from the reference scan counts as strength 0, so a strong
			// scanned signal then scores low.
			if(refScanEntrySet.contains(laddr)){
				secondStrength = refScanEntries.get(laddr); 
			}
			
			int firstStrength = avScanEntries.get(laddr);

			// Example: scanned 40 and reference 50 give sigma 10 and a density of about 0.0399 *
			// exp(-0.5), which is about 0.0242.
			double maxStrength = getProbability(firstStrength, secondStrength);
			
			count++;
			
			// The floor keeps one unmatched access point from making the whole product zero.
			if(maxStrength<0.001) maxStrength = 0.001;
			
			// Divides by the peak density at the reference strength: with the example above,
			// 0.0242 / 0.0399 is about 0.61, and equal strengths give 1.
			double x = maxStrength / getProbability(secondStrength, secondStrength);
			
			result *= x;
			
			// The test comes after count++ and before the decrement, so at most six access points,
			// strongest first, enter the product.
			if(maxCount<=0)
				break;
			
			maxCount--;
		}

		// geometric mean of the per access point ratios
		if(count>0) {
			result = Math.pow(result, 1/count);
		}
		else
			result=0.9;

		return result;
	}

	public void restart() {
		
	}

}
