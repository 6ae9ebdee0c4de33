package android.calterix.com.library.locator.interfaces;

/**
 * A handler that is used to notify listeners of an event.
 */
public interface IGOinEventHandler
{
	/**
	 * Both arguments are untyped, so handlers must cast to what each event sends.
	 */
	public void notify(Object sender, Object args);
}
