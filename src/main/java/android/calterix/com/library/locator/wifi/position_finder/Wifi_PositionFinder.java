/*
 * Ranks reference points against one scan. Each point is wrapped in a Wifi_RefPointCompact, scored
 * by the factor-weighted mean of the enabled finder functions, and returned as a Wifi_Position
 * list sorted highest score first. Settings come either from notifySettingsChanged, which applies
 * one key and value and rebuilds the functions when that changes something, or from defaults built
 * on the first getPossiblePositions call when no settings have been applied yet.
 */
package android.calterix.com.library.locator.wifi.position_finder;

import android.calterix.com.library.locator.interfaces.ISettingsChanged;
import android.calterix.com.library.locator.wifi.Wifi_Position;
import android.calterix.com.library.locator.wifi.Wifi_RefPoint;
import android.calterix.com.library.locator.wifi.Wifi_RefPointCompact;
import android.calterix.com.library.locator.wifi.Wifi_Scan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Wifi_PositionFinder implements ISettingsChanged {
	private ArrayList<Wifi_PositionFinderFunction> functions;
	private boolean isInitDone = false;
	private final WifiPositionComparator wifiPositionComparator = new WifiPositionComparator();
	private Wifi_PositionFinderSettings settings;

	public void notifySettingsChanged(String key, String value)
	{
		if(settings==null)
		{
			// Starts from a plain settings object, not the defaults built in
			// buildSettingsByAppConfigAndDefault.
			settings = new Wifi_PositionFinderSettings();
		}

		if(settings.doApplyAndReturnChanged(key, value))
		{
			// Besides rebuilding the functions, init sets isInitDone, so later
			// getPossiblePositions calls keep these settings rather than the defaults.
			init(settings);
		}
	}

	private Wifi_PositionFinderSettings buildSettingsByAppConfigAndDefault()
	{
		Wifi_PositionFinderSettings settings = new Wifi_PositionFinderSettings();

		settings.setNormalDistribution_On(true);
		settings.setNormalDistribution_UseNegOn(true);
		settings.setNormalDistribution_Mode(Wifi_FunctionNormalDistribution.MODE_POSITIVE_PROP);
		settings.setNormalDistribution_Factor(1f);

		return settings;
	}



	protected void init(Wifi_PositionFinderSettings settings)
	{
		functions = new ArrayList<>();
		// The normal distribution function is the only one built, and only while its on flag is
		// set.
		if(settings.getNormalDistribution_On()) {
			Wifi_FunctionNormalDistribution function = new Wifi_FunctionNormalDistribution();
			function.setFactor(settings.getNormalDistribution_Factor());
			function.setUseNegCriterium(settings.getNormalDistribution_UseNegOn());

			int mode = settings.getNormalDistribution_Mode();
			function.setMode(mode);
			functions.add(function);
		}

		this.settings = settings;

		isInitDone = true;
	}

	protected double calcFunctionResultCompact(Wifi_RefPointCompact rp, Wifi_Scan scan) {

		double result = 0, all = 0;

		Iterator<Wifi_PositionFinderFunction> it = functions.iterator();

		while(it.hasNext()) {
			Wifi_PositionFinderFunction f = it.next();

			// Weighted mean: one function with factor 1 and result 0.7 gives 0.7 / 1 = 0.7.
			result += f.calcCompact(rp, scan) * f.getFactor();
			all += f.getFactor();
		}

		result /= all;
		
		return result;
	}

	public ArrayList<Wifi_Position> getPossiblePositions(ArrayList<Wifi_RefPoint> refPoints, Wifi_Scan scan) {

		if(!isInitDone)
		{
			Wifi_PositionFinderSettings settings   = buildSettingsByAppConfigAndDefault();
			init(settings);
		}

		ArrayList<Wifi_Position> result = new ArrayList<>();

		Wifi_RefPointCompact refPointCompact;
		Wifi_Position position;

		Iterator<Wifi_RefPoint> it = refPoints.iterator();
		double a;


		while(it.hasNext()) {
			Wifi_RefPoint rp = it.next();
			refPointCompact = new Wifi_RefPointCompact(rp);
			position = new Wifi_Position();

			a = calcFunctionResultCompact(refPointCompact, scan);

			position.setResult(a);
			position.setRefPoint(rp);
			result.add(position);
		}

		// Collections.sort is stable, so points with equal scores keep their input order.
		Collections.sort(result, wifiPositionComparator);

		return result;
	}
	
	// sorts by result, highest first
	private class WifiPositionComparator implements Comparator<Wifi_Position> {
		public int compare(Wifi_Position left, Wifi_Position right)
		{
			double a = left.getResult();
			double b = right.getResult();

			// Reversed comparison puts larger results first, and equal results compare as 0.
			if (a < b) return 1;
			if (a > b) return -1;
			return 0;
		}
	}

	public String[] dumpSettings() {

		if(this.settings!=null)
		{
			return settings.dumpSettings();
		}
		else
		{
			// Before any settings exist, the dump is an empty array rather than null.
			return new String[0];
		}
	}
}
