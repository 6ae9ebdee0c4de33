/*
 * Wi-Fi quality calculation whose only method returns 1.0 for any list of found positions, without
 * reading the list.
 */
package android.calterix.com.library.locator.math;

import android.calterix.com.library.locator.wifi.Wifi_Position;

import java.util.ArrayList;

public class Math_CalcWifiQualitiy {
	public static float calcWifiQuality(
			ArrayList<Wifi_Position>foundWifiPos){
		float res = 1.0f;// High Quality
				
		return res;
	}
		
}
