/*
 * Computes the normal route and then the accessible route, one after the other on this background
 * thread, for the same list of points. The two providers differ in context: "NORMAL", or
 * "ACCESSIBLY" with the default context disabled. Both results and their success flags are posted
 * to the main looper in one ChoouseRouteCalcInfo, so the listener runs on the UI thread. The
 * context must be an Activity, because each provider is built with it cast to one.
 */
package ch.sbb.oevnavi.route.choose;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.route.data.RouteTools;

import com.calterix.geoitems.GeoPoint;
import com.calterix.routes.RouteProvider;

import java.util.ArrayList;

// a thread class which calculates a route
public class ChoouseRouteCalcThread extends Thread {

	public interface IListener {
		void onRouteCaled(ChoouseRouteCalcInfo info);
	} 

	private final Context context;
	// contains all points which must be hit during route
	// normaly there are two points : start and dest 
	private final ArrayList<GeoPoint> gpsPosCollection;
	/**
	 * May be null, in which case the results are computed but never delivered.
	 */
	private final ChoouseRouteCalcThread.IListener listener;

	public ChoouseRouteCalcThread(Context context, ArrayList<GeoPoint> gpsPosCollection, ChoouseRouteCalcThread.IListener listener)
	{
		this.context = context;
		this.gpsPosCollection = gpsPosCollection;
		this.listener = listener;
	}
	
	public void run() {
		// calc normal route
		final RouteProvider routeProviderNormal = new RouteProvider((Activity)this.context, RouteTools.getAPIKey(this.context));
        routeProviderNormal.setLandmarkPOIs(AppLocation.getInstance(this.context).landmarkPOIs);
        routeProviderNormal.setContexts(new String[] { "NORMAL" });

        final boolean successfullyNormal = routeProviderNormal.calcRoute(this.gpsPosCollection);

        // calc accessability route
        final RouteProvider routeProviderAccessibility = new RouteProvider((Activity)this.context, RouteTools.getAPIKey(this.context));
        routeProviderAccessibility.setLandmarkPOIs(AppLocation.getInstance(this.context).landmarkPOIs);
        // Unlike the normal provider, this one may not fall back to the default context.
        routeProviderAccessibility.setAllowDefaultContext(false);
        routeProviderAccessibility.setContexts(new String[] {"ACCESSIBLY"});

        final boolean successfullyAccessibility = routeProviderAccessibility.calcRoute(this.gpsPosCollection);

        // deliver results back on main thread
        Handler handler = new Handler(this.context.getMainLooper());
        handler.post(new Runnable() {
             public void run() {
            	 if (listener != null) {
            		 ChoouseRouteCalcInfo info = new ChoouseRouteCalcInfo();
            		 info.successfullyAccessibility = successfullyAccessibility;
            		 info.routeProviderAccessibility = routeProviderAccessibility;
            		 info.successfullyNormal = successfullyNormal;
            		 info.routeProviderNormal = routeProviderNormal;
            	     listener.onRouteCaled(info);
            	 }
             }
        });
	}
}
