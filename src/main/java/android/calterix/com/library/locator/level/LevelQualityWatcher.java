/*
 * Singleton that records height readings and floor levels and turns the floor-level history into a
 * quality score. setActLevel stores the level in a LevelHistory of up to 100 items kept for up to
 * 100 seconds and returns getQuality's score; SetActHeight only feeds the separate height History.
 */
package android.calterix.com.library.locator.level;

import android.calterix.com.library.locator.base.History;

public class LevelQualityWatcher
{
	final int MAX_HISTORY_COUNT=100;
	final int MAX_STORE_TIME_IN_SEC=100;
	private History heightHistory;
	private LevelHistory levelHistory;
	
	private static LevelQualityWatcher instance=null;
	
	private LevelQualityWatcher()
	{
		heightHistory=new History(MAX_STORE_TIME_IN_SEC, MAX_HISTORY_COUNT);
		levelHistory=new LevelHistory(MAX_STORE_TIME_IN_SEC, MAX_HISTORY_COUNT);
	}
	
	public static LevelQualityWatcher getInstance()
	{
		if (instance==null)
		{
			instance=new LevelQualityWatcher();
		}
		
		return instance;
	}
	
	public synchronized void SetActHeight(double height)
	{
		heightHistory.put(height);
	}

    /**
     * The score depends only on the history, not on the arguments: no items gives 0.0, a single
     * item about 0.3 (a float literal), every stored item on one level 1.0, and several distinct
     * levels 0.5.
     */
    private double getQuality(int level, int heightByPressureInMeter)
	{
		double result=1.0;
		
		// Nur eine einzige Etage in der Historie bedeutet hohe Levelqualität.
		if (levelHistory.levelItems.size()==0) result = 0.0d;
        else {
            if (levelHistory.levelItems.size() == 1) result = 0.3f;
            else {
                if (levelHistory.levelUseCount.size() == 0) result = 0;
                else {
                    if (levelHistory.levelUseCount.size() == 1) result = 1.0d;
                    else result = 0.5d;
                }
            }
        }
		
		return result;
	}
	
	
	public synchronized double setActLevel(int level, int heightByPressureInMeter)
	{
		levelHistory.put(level, heightByPressureInMeter);
		
		return getQuality(level, 20);
	}
	
}
