/*
 * Callback that is handed a RoutePart through onRoutePartSelected.
 */
package ch.sbb.oevnavi.route.routing;

import com.calterix.routes.RoutePart;

public interface IRoutePlayerCtrlListener {
	public void onRoutePartSelected(RoutePart routePart);

}
