package android.calterix.com.library.locator.interfaces;

import android.calterix.com.library.locator.base.GOinEvent;

/**
 * Completion is signalled only through the event from getResultEvent, not by a return value.
 */
public interface IAsyncWorker
{
	/**
	 * Start the asynchronous work. Use getResultEvent() to determine when it is finished.
	 */
	public void startAsync();
	/**
	 * Returns the event that is triggered when the work is finished.
	 */
	public GOinEvent getResultEvent();
}
