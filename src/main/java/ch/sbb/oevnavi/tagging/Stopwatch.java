package ch.sbb.oevnavi.tagging;

import android.os.SystemClock;

public class Stopwatch {

    // Simple function that returns a long value that represents the delta to the passed value
    public static long calcTime(long previousTime) {
        // Uses uptime, which pauses during deep sleep. previousTime must also come from
        // SystemClock.uptimeMillis.
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - previousTime;
        System.out.println("ACHTUNG ALAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAARM" + elapsedTime);
        return elapsedTime;
    }

}
