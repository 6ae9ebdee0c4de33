/*
 * Keeps a time-stamped series of double values, bounded both by entry count and by age, and
 * averages the entries within a recent window. Times and values sit in two parallel lists that are
 * always changed together under the object's lock.
 */
package android.calterix.com.library.locator.base;

import java.util.ArrayList;
import java.util.Date;

public class History {

    private final int      maxHistoryCount;
    private final long     maxStoreTime;
    ArrayList<Long>        timeList;
    ArrayList<Double>      values;

    public History(int maxHistoryCount, int maxStoreTimeInSec) {
        this.maxHistoryCount = maxHistoryCount;
        // Widening to long before multiplying keeps large second counts from overflowing int.
        this.maxStoreTime = maxStoreTimeInSec * 1000L;
        timeList = new ArrayList<Long>();
        values = new ArrayList<Double>();
    }

    public synchronized void reset() {
        timeList.clear();
        values.clear();
    }

    /**
     * Caller must hold the lock. Trims the oldest entries first by count, then any older than
     * maxStoreTime; with a maximum of 3 and four entries, the first is removed.
     */
    private void tile() {
        while (timeList.size() > maxHistoryCount) {
            timeList.remove(0);
            values.remove(0);
        }
        long time_limit = new Date().getTime() - maxStoreTime; // oldest allowed entry time
        while ((timeList.size() > 0) && (timeList.get(0) < time_limit)) {
            timeList.remove(0);
            values.remove(0);
        }
    }

    public synchronized void put(double value) {
        long now = new Date().getTime();
        timeList.add(now);
        values.add(value);
        tile();
    }

    /**
     * Averages entries stamped within the last given seconds. Value 2 at 5 s ago and 4 at 1 s ago,
     * over a 3 s window, average to 4.0; with no entry in the window it returns 0.0.
     */
    public double calcAverage(int last_time_period_in_seconds) {
        synchronized (this) {
            long now = new Date().getTime();
            long time_limit = now - (last_time_period_in_seconds * 1000L); // oldest allowed entry time

            double sum = 0.0;
            int count = 0;
            for (int i = 0; i < values.size(); i++) {
                if (timeList.get(i) >= time_limit) {
                    sum += values.get(i);
                    count++;
                }
            }
            if (count < 1) {
                return 0.0;
            }
            return sum / (double)count;
        }
    }

}
