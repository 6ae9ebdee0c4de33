/*
 * Callback for a container that reacts when its search control is clicked.
 */
package ch.sbb.oevnavi.listitems;

public interface IContainSearchLayout {
	public void onSearchClicked();

}
