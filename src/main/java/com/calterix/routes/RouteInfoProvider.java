/*
 * Turns a user's position into one navigation message for the route currently held by a
 * RouteProvider. A GPS fix is projected to local coordinates relative to the route's reference
 * point, with a height of three units per floor. The message comes from the route's next
 * floor-change waypoint when that waypoint is under 150 m away. Otherwise it comes from the
 * remaining distance to the route's last waypoint. Distances are rounded up to coarse steps, and
 * English or German text is chosen from the default locale.
 */
package com.calterix.routes;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.Pos2D;
import com.calterix.geoitems.Pos3D;

import java.util.Locale;

/**
 * Provides the text information for routes
 */
public class RouteInfoProvider {

  private final RouteProvider routeProvider;

  /**
   * Creates a RouteInfoProvider
   * @param routeProvider the route provider
   */
  public RouteInfoProvider(RouteProvider routeProvider) {
    this.routeProvider = routeProvider;
  }

  /**
   * Controls if distances on the way should be shown
   */
  protected boolean showDistance(final Pos3D pos, final WayResult way, final Pos3D lastWayPos) {
    if (pos == null) {
      return false;
    }
    if (way == null) {
      return false;
    }
    if (lastWayPos == null) {
      return false;
    }
    if (this.isWayShown() == false) {
      return false;
    }
    
    return true;
  }

  /**
   * Returns the information for a GPS position, which is a neighbor floor information
   * The info can be null, which means no info available.
   * Also a RouteInfoItem object can have no text
   * @param lat the latitude
   * @param lng the longitude
   * @param floorNumber the floor number
   * @param targetPointName the name of the destination
   * @return the info item
   */
  public RouteInfoItem getInfo(double lat, double lng, int floorNumber, String targetPointName) {
     
    
    RouteGpsRef routeGpsRef = routeProvider.getGpsRef();
    if (routeGpsRef == null) {
      return null;
    }
    GeoPoint gpsPos = new GeoPoint(lat, lng);
    Pos2D pos = MapTileSystem.latLongToLocationPos(gpsPos, routeGpsRef.toGpsPos());
    // Floors map to z in steps of 3, the inverse of the z / 3 used when reporting the target
    // floor; floor 2 becomes z = 6.
    Pos3D pos3d = new Pos3D(pos.x, pos.y, floorNumber * 3);
  
    return this.getInfo(pos3d, targetPointName);
  }
  
  private boolean isGerman() {
    if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
      return true;
    }
    else {
      return false;
    }
  }
  
  private RouteInfoItem getInfo(Pos3D pos3d, String targetPointName) {   
    WayResult way = routeProvider.wayResult;
    if (pos3d == null) {
      return null;
    }

    if (way == null) {
      return null;
    }

    // The last waypoint is taken as the destination; an empty waypoint list makes this get throw
    // IndexOutOfBoundsException.
    Pos3D destinationPoint = way.getWayPoints().get(way.getWayPoints().size() - 1);

    String text = "";

    WayPoint nextLiftWaypoint = way.getNextFloorChangeWayPoint(pos3d);
    if (nextLiftWaypoint != null) {
      if (nextLiftWaypoint.getPropertiesByKey().containsKey("KIND")) {
        String name = nextLiftWaypoint.getPropertiesByKey().get("KIND");
        WayLevelChangeKind levelChangeKind = nextLiftWaypoint.getLevelChangeKind();
        
        
        // Only the KIND value STAIRS gets stair wording, and any other kind gets generic up or
        // down text; every template has two %s slots, the distance first and then the floor.
        if (name.equalsIgnoreCase("STAIRS")) {   
          if (levelChangeKind == WayLevelChangeKind.Up) {
            text = isGerman() 
                ? "In %s nehmen Sie bitte die Treppe nach oben zu Ebene %s"
                : "In %s take the stairs upstairs to floor %s";
          }
          else {
            text = isGerman() 
                ? "In %s nehmen Sie bitte die Treppe nach unten zu Ebene %s"
                : "In %s take the stairs downstairs to floor %s";
          }
        }
        else {
          if (levelChangeKind == WayLevelChangeKind.Up) {
            text = isGerman() 
                ? "In %s gehen Sie bitte nach oben zu Ebene %s"
                : "In %s go upstairs to floor %s";
          }
          else {
            text = isGerman() 
                ? "In %s gehen Sie bitte nach unten zu Ebene %s"
                : "In %s go downstairs to floor %s";
          }
        }

        //Verbleibende Länge
        float relPos = way.getLines().getRelLengthAt(pos3d, 50000);
        float rel = Math.abs(relPos - nextLiftWaypoint.getRelPos());
        // The distance to the floor change is the gap between the user's and the waypoint's
        // fractions of the path, times the path length; e.g. 0.2 and 0.35 on a 400 m path give 60
        // m.
        float restLength = rel * way.getLength();

        //Wenn wir im erreichbaren Rahmen sind
        if (restLength < 150) {
          
          
          WayPoint targetPathPoint = nextLiftWaypoint;
          // Skips forward over consecutive level-change waypoints to the first one of kind None,
          // or to the last in the chain, so the reported floor is where the change ends rather
          // than a floor passed on the way.
          while ( targetPathPoint.getNextWayPoint() != null && targetPathPoint.getLevelChangeKind() != WayLevelChangeKind.None) {
            targetPathPoint = targetPathPoint.getNextWayPoint();
          }
          
          // Example: z = 6 gives floor "2"; the int cast truncates any fraction.
          String floorNr = "" + (int)(targetPathPoint.z / 3f);

          text = String.format(text, getDistanceString(restLength), floorNr);
          return new RouteInfoItem(RouteInfoItemKind.WayDirections, text);
        }
      }
    }

    // Reached when no floor change is pending or the change is 150 m or more away; the unformatted
    // template in text is then discarded.
    if (showDistance(pos3d, way, destinationPoint) == true) {  
      // show directions
      float relPos = way.getLines().getRelLengthAt(pos3d, 50000);
      // relPos is the fraction of the path already covered, so 1 - relPos of the total remains;
      // e.g. 0.9 on a 300 m path leaves 30 m.
      float rel = (1f - relPos);
      float meters = rel * way.getLength();

      if (meters < 10) {
        String targetPassed = isGerman() 
            ? "Sie haben Ihr Ziel  \"%s\" erreicht"
            : "You have reached your destination \"%s\"";
  
        text = String.format(targetPassed, targetPointName);
        return new RouteInfoItem(RouteInfoItemKind.Info, text);
      }
      
      String text2Distance = isGerman()
          ? "%s nach \"%s\""
          : "%s to \"%s\""; 
      
      text = String.format(text2Distance, getDistanceString(meters), targetPointName);
      return new RouteInfoItem(RouteInfoItemKind.Info, text);
    }

    return null;
  }
  
  

  /**
   * Rounds up to the next step: 30 gives "50m" and 1950 gives "2km". Steps are 25 m up to 100 m,
   * 50 m up to 200 m, 100 m up to 2 km, then 1 km. Negative input gives "---" and anything from 10
   * km up gives "> 10km".
   */
  private static String getDistanceString(float meters) {
    if (meters < 0) {
      return "---";
    }
    
    if (meters < 10) {
      return "< 10m";
    }
    if (meters < 25) {
      return "25m";
    }
    if (meters < 50) {
      return "50m";
    }
    if (meters < 75) {
      return "75m";
    }
    if (meters < 100) {
      return "100m";
    }
    if (meters < 150) {
      return "150m";
    }
    if (meters < 200) {
      return "200m";
    }
    if (meters < 300) {
      return "300m";
    }
    if (meters < 400) {
      return "400m";
    }
    if (meters < 500) {
      return "500m";
    }
    if (meters < 600) {
      return "600m";
    }
    if (meters < 700) {
      return "700m";
    }
    if (meters < 800) {
      return "800m";
    }
    if (meters < 900) {
      return "900m";
    }
    if (meters < 1000) {
      return "1000m";
    }
    if (meters < 1100) {
      return "1100m";
    }
    if (meters < 1200) {
      return "1200m";
    }
    if (meters < 1300) {
      return "1300m";
    }
    if (meters < 1400) {
      return "1400m";
    }
    if (meters < 1500) {
      return "1500m";
    }
    if (meters < 1600) {
      return "1600m";
    }
    if (meters < 1700) {
      return "1700m";
    }
    if (meters < 1800) {
      return "1800m";
    }
    if (meters < 1900) {
      return "1900m";
    }
    if (meters < 2000) {
      return "2km";
    }
    if (meters < 3000) {
      return "3km";
    }
    if (meters < 4000) {
      return "4km";
    }
    if (meters < 5000) {
      return "5km";
    }
    if (meters < 6000) {
      return "6km";
    }
    if (meters < 7000) {
      return "7km";
    }
    if (meters < 8000) {
      return "8km";
    }
    if (meters < 9000) {
      return "9km";
    }
    if (meters < 10000) {
      return "10km";
    }
    return "> 10km";
  }

  /**
   * returns true, if showInfo should be shown
   * @return
   */
  protected boolean isWayShown() {
    // Always true here, so showDistance depends only on its arguments unless a subclass overrides
    // this.
    return true;
  }
}
