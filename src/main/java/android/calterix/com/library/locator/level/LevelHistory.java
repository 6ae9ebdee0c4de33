/*
 * Keeps a bounded, time-limited history of reported floor levels together with a count of how
 * often each level occurs in it. put appends an item stamped with the current wall-clock time,
 * increments that level's count, then calls tile, which drops the oldest items, first by count and
 * then by age, and decrements their counts. levelUseCount thus holds exactly the levels present in
 * levelItems, with counts summing to levelItems.size(). tile runs only inside the synchronized
 * put.
 */
package android.calterix.com.library.locator.level;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

class LevelHistory {
    private class LevelItem {
        public int level;
        public long time;
        public int heightByPressureInMeter;

        public LevelItem(int level, long time, int heightByPressureInMeter){
            this.level = level;
            this.time = time;
            this.heightByPressureInMeter = heightByPressureInMeter;
        }
    }

    private final int maxHistoryCount;
    private final long maxStoreTime;
    ArrayList<LevelItem> levelItems;
    public TreeMap<Integer, Integer> levelUseCount;

    public LevelHistory(int MAX_HISTORY_COUNT, int MAX_STORE_TIME_IN_SEC) {
        maxHistoryCount = MAX_HISTORY_COUNT;
        // Seconds are widened to long before multiplying, so the millisecond limit cannot overflow
        // int; 100 s gives 100000 ms.
        maxStoreTime = MAX_STORE_TIME_IN_SEC * 1000L;
        levelItems = new ArrayList<>();
        levelUseCount = new TreeMap<>();
    }

    public synchronized void reset(){
        levelItems.clear();
        levelUseCount.clear();
    }

    private void tile() {
        // Count trim comes first: with a limit of 3 and levels [1,1,2,3], the oldest 1 is removed
        // and the counts go from {1:2,2:1,3:1} to {1:1,2:1,3:1}; a count that would reach zero
        // removes the key instead.
        while (levelItems.size() > maxHistoryCount) {
            int level = levelItems.get(0).level;
            levelItems.remove(0);
            if (levelUseCount.containsKey(level)) {
                int count = levelUseCount.get(level);
                if (count > 1) {
                    levelUseCount.put(level, --count);
                } else {
                    levelUseCount.remove(level);
                }
            }
        }

        long deles_older_than_time = new Date().getTime() - maxStoreTime;

        // The age pass stops at the first item that is not too old, so it relies on items staying
        // in insertion order with non-decreasing timestamps.
        while ((levelItems.size() > 0) && (levelItems.get(0).time < deles_older_than_time)) {
            int level = levelItems.get(0).level;
            levelItems.remove(0);
            if (levelUseCount.containsKey(level)) {
                int count = levelUseCount.get(level);
                if (count > 1) {
                    levelUseCount.put(level, --count);
                } else {
                    levelUseCount.remove(level);
                }
            }
        }
    }

    public synchronized void put(int level, int heightByPressureInMeter) {
        levelItems.add(new LevelItem(level, new Date().getTime(), heightByPressureInMeter));
        if (levelUseCount.containsKey(level)) {
            int ucount = levelUseCount.get(level);
            levelUseCount.put(level, ++ucount);
        } else {
            levelUseCount.put(level, 1);
        }
        tile();
    }
}
