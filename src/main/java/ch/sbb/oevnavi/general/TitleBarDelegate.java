/*
 * Callback that TitleBarController invokes when its back button is tapped.
 */
package ch.sbb.oevnavi.general;

public interface TitleBarDelegate {
	void onTitleBarBackClicked();
}
