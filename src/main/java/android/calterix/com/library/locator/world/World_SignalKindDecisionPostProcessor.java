/*
 * Remembers the latest position from each source and returns whichever source is fresh enough, so
 * the result can differ from the input.
 */
package android.calterix.com.library.locator.world;

import java.util.Date;

class World_SignalKindDecisionPostProcessor extends World_PositionPostProcessorFunction {

    private World_Position posGPS = null;
    private World_Position posWIFI = null;
    private World_Position posBEACON = null;

    @Override
    public World_Position apply(World_Position pos) {

        if (pos.posSource == World_Position.PosSource_Gps)
            posGPS = pos;
        else if (pos.posSource == World_Position.PosSource_Wifi)
            posWIFI = pos;
        else if (pos.posSource == World_Position.PosSource_Beacon)
            posBEACON = pos;

        long curTime = new Date().getTime();
        if (posGPS != null)
            posGPS.timestamp.getTime();
        long wifiTimeDif = Long.MAX_VALUE;
        if (posWIFI != null)
            wifiTimeDif = curTime - posWIFI.timestamp.getTime();
        long beaconTimeDif = Long.MAX_VALUE;
        if (posBEACON != null)
            beaconTimeDif = curTime - posBEACON.timestamp.getTime();



        // Order: beacon under 15 s old, then Wi-Fi under 15 s, then Wi-Fi stamped in the future,
        // else the stored GPS position. That last one is null if GPS has never arrived. Example:
        // beacon 20 s old and Wi-Fi 5 s old returns Wi-Fi.
        if (beaconTimeDif < 15000 ) {
            return posBEACON;
        } else if (wifiTimeDif < 15000) {
            return posWIFI;
        } else if (wifiTimeDif < 0) {
            return posWIFI;
        } else {
            return posGPS;
        }


    }

}
