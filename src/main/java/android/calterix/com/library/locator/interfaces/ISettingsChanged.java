/*
 * Callback that receives a changed setting's name and new value as strings.
 */
package android.calterix.com.library.locator.interfaces;

public interface ISettingsChanged
{
	public void notifySettingsChanged(String name, String value);
}
