/*
 * Builds XML text for the current sensor readings: createMeasureXml asks each provider singleton
 * for its latest data and joins their XML fragments inside one measure element, while
 * createXMLProperty formats a single attribute.
 */
package android.calterix.com.library.locator.base;

import android.calterix.com.library.locator.magnetic.Magnetic_ActScanResultProvider;
import android.calterix.com.library.locator.orientation.Orientation_ActScanResultProvider;
import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;
import android.calterix.com.library.locator.wifi.Wifi_ActScanResultProvider;
import android.calterix.com.library.locator.wifi.Wifi_ScanResult;

public class XmlHelper {

    /**
     * For key id and value 7 this returns id="7"; both parts are inserted as given.
     */
    public static String createXMLProperty(String key, String value) {

        return "" + key + "=" + "\"" + value + "\"";
    }

    public static String createMeasureXml() {

        // get last wifi scan results
        Wifi_ScanResult wifiScanResult = Wifi_ActScanResultProvider.getInstance().getActScanResult();


        StringBuilder xml = new StringBuilder();
        xml.append("<measure>");

        if (wifiScanResult != null) {
            xml.append(wifiScanResult.createXml());
        }

        // Sections appear in fixed order Wi-Fi, pressure, magnetic, orientation, each only when
        // available; with nothing available the result is just <measure></measure>.
        if (Pressure_ActScanResultProvider.getInstance().isPressureAvailable()) {
            xml.append(Pressure_ActScanResultProvider.getInstance().creatXml());
        }

        if (Magnetic_ActScanResultProvider.getInstance().isMagneticFieldAvailable()) {
            xml.append(Magnetic_ActScanResultProvider.getInstance().creatXml());
        }

        if (Orientation_ActScanResultProvider.getInstance().isOrientationAvailable()) {
            xml.append(Orientation_ActScanResultProvider.getInstance().creatXml());
        }

        xml.append("</measure>");

        return xml.toString();
    }

}
