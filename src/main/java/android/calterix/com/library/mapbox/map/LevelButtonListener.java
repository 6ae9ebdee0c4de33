package android.calterix.com.library.mapbox.map;

/**
 * Called after a level click, once the buttons and filters already show that level.
 */
public interface LevelButtonListener {

	/**
	 * Called when the button of a level has been pressed.
	 */
	void levelButtonPressed(int levelId);
}
