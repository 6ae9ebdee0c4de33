/*
 * Draws a route on a map with several levels. It paints the path segments on the displayed level,
 * icons where the route changes floor, an arrow across the step from the current route part to the
 * next, and a destination pin. setRoute converts RoutePoints into Route_Point way points, and
 * setRouteParts, setRoutePart and setDest supply the rest of the state that each draw reads.
 * onDraw calls drawWay, which paints in a fixed order so the arrow and pin lie on top of the line.
 * Nothing is drawn below zoom level 16.
 */
package ch.sbb.oevnavi.route.routing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.NamedGeoPoint;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoMath;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.map.MapView;
import com.calterix.map.Overlay;
import com.calterix.map.Route_Point;
import com.calterix.map.Route_PointLevelChangeKind;
import com.calterix.map.map.Projection;
import com.calterix.routes.RoutePart;
import com.calterix.routes.RouteParts;
import com.calterix.routes.RoutePoint;
import com.calterix.routes.RoutePointLevelChangeKind;
import com.calterix.routes.RoutePoints;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Overlay, welches die Route anzeigt
 */
public class RouteOverlay extends Overlay { 
	/**
	 * Bitmap cache keyed by drawable resource id. drawFloorChange fills it on demand, so each icon
	 * is decoded once per overlay.
	 */
	private TreeMap<Integer, Bitmap> imagesByID = new TreeMap<Integer, Bitmap>();
	/**
	 * Converted route points. This is null until setRoute is first called and becomes an empty
	 * list after setRoute(null).
	 */
	private ArrayList<Route_Point> wayPoints; 
	/**
	 * The route part whose step into the next part drawDirection marks with an arrow.
	 */
	private RoutePart routePart;
	private RouteParts routeParts;
	private NamedGeoPoint dest = null;
	private Bitmap imageDest; 
	
	public RouteOverlay(MapView mapview) {
		// The destination bitmap is decoded once here and reused by every drawDest call.
		imageDest = BitmapFactory.decodeResource(mapview.getResources(), R.drawable.destination);	
	}
	public RoutePart getRoutePart() {
		return routePart;
	}
	public void setRoutePart(RoutePart routePart) {
		this.routePart = routePart;
	}
	public void setRouteParts(RouteParts routeParts) {
		this.routeParts = routeParts;
	}
	public NamedGeoPoint getDest() {
		return dest;
	}
	public void setDest(NamedGeoPoint dest) {
		this.dest = dest;
	}
	public void setRoute(RoutePoints routePoints) {
		// The list is replaced before the null check, so a null argument clears the previous route
		// instead of keeping it.
		wayPoints = new ArrayList<>();
		
		if(routePoints==null) return;
		for(int i=0;i<routePoints.size();i++) {
			RoutePoint routePoint = routePoints.get(i);
			
			Route_PointLevelChangeKind levelChangeKind = Route_PointLevelChangeKind.None; 
			
			// Only Down and Up are carried over; every other kind stays None.
			if(routePoint.getLevelChangeKind()==RoutePointLevelChangeKind.Down) levelChangeKind=Route_PointLevelChangeKind.Down; else
			if(routePoint.getLevelChangeKind()==RoutePointLevelChangeKind.Up) levelChangeKind=Route_PointLevelChangeKind.Up;
			
			Route_Point point = new Route_Point(routePoint.getLatitude(), routePoint.getLongitude(), routePoint.getLevel(), levelChangeKind);
			wayPoints.add(point);
		}
	}
		  
	protected void drawImage(MapView mapView, Canvas canvas, PointF point, double diameter, Bitmap imgarrow) {
	 	canvas.save();

	 	Rect crop = new Rect(0, 0, imgarrow.getWidth(), imgarrow.getHeight());
	 	// This is half the side of the square target, so the image is drawn 4 × diameter wide and
	 	// centred on the point. A diameter of 15 gives a size of 30 and a 60-pixel square.
	 	float size = (float) (diameter*4) / 2; 
	 	
		RectF d = new RectF(
				point.x - size, 
				point.y - size, 
				point.x + size, 
				point.y + size);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		canvas.drawBitmap(imgarrow, crop, d, paint);
		canvas.restore();			
		
	}
	
	/**
	 * Returns the distance between the two points in the planar units of
	 * MapTileSystem.latLongToLocationPos, with levelPoint as the reference for both projections.
	 */
	private static double getDistance(GeoPoint levelPoint, GeoPoint lift) {
		// both points are projected relative to levelPoint
		double distance = MapTileSystem.latLongToLocationPos(new GeoPoint(lift.getLatitude(), lift.getLongitude()), levelPoint)
				.distance(MapTileSystem.latLongToLocationPos(levelPoint, levelPoint));
		
		return distance;
	}
	
	/**
	 * Returns the smallest distance from levelPoint to any item on the same level and skips NaN
	 * results. It returns 1e8 when no item qualifies, including for an empty list. Each item is
	 * cast to GeoPosItem.
	 */
	private static double getDistance(GeoPoint levelPoint, ArrayList<GeoItem> geoPosItems) {
		double distance = 1e8;
		for(GeoItem geoItem : geoPosItems) {
			GeoPosItem item = (GeoPosItem)geoItem;
			
			if(item.getUid().toString().equalsIgnoreCase("5e5a2f3e-496e-4b28-b094-31458cb3e91d")) {
				Log.d("TAG", "FOUND");
			}
			if(item.getPos().getLevel()!=levelPoint.getLevel()) continue;
			double d = getDistance(levelPoint, item.getPos());
			if(Double.isNaN(d)) continue;
			if(d>distance) continue;
			distance = d;
		}
		return distance;		
	}	

	/**
	 * Chooses the floor-change icon for the end of a route part by finding the nearest lift,
	 * stairs or escalator on that point's level, closer than 1000. The checks run in the order
	 * lift, stairs, escalator and use a strict comparison, so on an equal distance the earlier
	 * kind wins. When nothing is closer than 1000, the result stays Lift. Example: no lift (1e8),
	 * stairs at 40 and an escalator at 40 give Stairs.
	 */
	public static RoutePartFloorImage getRoutePartFloorImage(Context context, RoutePart routePart) {
		AppLocation appLocation = AppLocation.getInstance(context);
		// Without location data the escalator icon is used.
		if(appLocation==null) return RoutePartFloorImage.Escalator; 
		
		RoutePartFloorImage routePartFloorImage = RoutePartFloorImage.Lift;
		
		RoutePoint last = routePart.getLastPoint();		
		GeoPoint pos = new GeoPoint(last.getLatitude(), last.getLongitude(), last.getLevel());

		double minimumDistance = 1000;
		
		double liftDistance = getDistance(pos, appLocation.lifts);
		if(liftDistance<minimumDistance) {
			minimumDistance = liftDistance; 
			routePartFloorImage = RoutePartFloorImage.Lift;
		}
		
		double stairsDistance = getDistance(pos, appLocation.stairs);
		if(stairsDistance<minimumDistance) {
			minimumDistance = stairsDistance; 
			routePartFloorImage = RoutePartFloorImage.Stairs;
		}
		
		
		double escalatorsDistance = getDistance(pos, appLocation.escalators);
		if(escalatorsDistance<minimumDistance) {
			routePartFloorImage = RoutePartFloorImage.Escalator;			
		}
		
		return routePartFloorImage;		
	}	
	
	/**
	 * Maps the icon kind and direction to a drawable. Any kind other than Lift or Stairs gets the
	 * escalator icons, and any direction other than Up gets the down variant.
	 */
	protected static int getResourceImage(RoutePartFloorImage image, RoutePointLevelChangeKind levelChangeKind) {
		if(image==RoutePartFloorImage.Lift) {
			if(levelChangeKind==RoutePointLevelChangeKind.Up) {
				return R.drawable.icon_lift_up;
			} else {
				return R.drawable.icon_lift_down;
			}
		} else
		if(image==RoutePartFloorImage.Stairs) {
			if(levelChangeKind==RoutePointLevelChangeKind.Up) {
				return R.drawable.icon_stairs_up;
			} else {
				return R.drawable.icon_stairs_down;
			}
		} else {
			if(levelChangeKind==RoutePointLevelChangeKind.Up) {
				return R.drawable.icon_escalator_up;
			} else {
				return R.drawable.icon_escalator_down;
			}
		}
	}
	
	/**
	 * Draws the icon at the last point of routePart. This happens only when the part is on the
	 * displayed level and RoutePartTools.isNextFloorChange reports that the next part changes
	 * floor.
	 */
	protected void drawFloorChange(MapView mapView, Canvas canvas, RoutePart routePart) {
		if(routePart.getLevel()!=mapView.getLevel()) return;
		if(routePart.getNextRoutePart()==null) return;
		if(!RoutePartTools.isNextFloorChange(routePart)) return;
		 
		
		RoutePointLevelChangeKind levelChange = RoutePointLevelChangeKind.None;
		
		// A higher next level means Up; any other case means Down.
		if(routePart.getLevel() < routePart.getNextRoutePart().getLevel()) {
			levelChange = RoutePointLevelChangeKind.Up;
		} else {
			levelChange = RoutePointLevelChangeKind.Down;
		}
		RoutePartFloorImage image = getRoutePartFloorImage(mapView.getContext(), routePart);

		int resourceImage = getResourceImage(image, levelChange);
		
		if(!imagesByID.containsKey(resourceImage)) imagesByID.put(resourceImage, BitmapFactory.decodeResource(mapView.getResources(), resourceImage));
		Bitmap imgarrow = imagesByID.get(resourceImage);
		
		GeoPoint pos = new GeoPoint(routePart.getLastPoint().getLatitude(), routePart.getLastPoint().getLongitude());
		Point pt = mapView.getProjection().toPixels(pos);
		PointF points = new PointF(pt.x, pt.y);
		
		// Dividing by the map scale makes the icon size follow the zoom. drawImage quadruples the
		// value, so at scale 2 the icon is a 60-pixel square.
		double size = 30 / (double)mapView.getMapScale();
		drawImage(mapView, canvas, points, size, imgarrow);
	}
	
	

	/**
	 * Strokes the line twice. A white stroke 85 pixels wide (17 × 10 / 2) goes down first, then a
	 * red stroke 75 pixels wide goes over it, leaving a white border on each side. Fewer than two
	 * points form no segment and are skipped.
	 */
	protected void drawWayPart(MapView mapView, Canvas canvas, ArrayList<Point> points, int alpha) {
		if(points.size()<2) return;
		
		Paint pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStyle(Paint.Style.STROKE);
		float width = toScreenWidth(17F);
		pathPaint.setStrokeWidth(width/2);
		pathPaint.setColor(Color.argb(alpha, 255, 255, 255)); 			
		
		for(int i=0;i<points.size()-1;i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, pathPaint);
		}
		
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStyle(Paint.Style.STROKE);
		
		pathPaint.setColor(Color.argb(alpha, 238, 0, 0));
		 
		width = toScreenWidth(15F);
		pathPaint.setStrokeWidth(width/2);
		
		for(int i=0;i<points.size()-1;i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, pathPaint);
		}		
	}
	
	protected ArrayList<Point> toPointFCollection(RoutePart routePart, Projection projection) {
		ArrayList<Point> points = new ArrayList<>();
		for(RoutePoint point : routePart.getRoutePoints()) {
			Point pointF = projection.toPixels(point.getLatitude(), point.getLongitude());
			points.add(pointF);
		}
		return points;
	}
	
	/**
	 * Returns a new list that holds the same Point objects in reverse order.
	 */
	protected ArrayList<Point> invert(ArrayList<Point> pointCollection) {
		ArrayList<Point> ret = new ArrayList<>();
		for(Point point : pointCollection) {
			ret.add(0, point);
		}
		
		return ret;
	}
	
	/**
	 * Builds a triangular arrowhead path that points along the last segment longer than 8 pixels,
	 * scanning backwards from the end; it returns null if no segment is that long. calclength is
	 * 90 pixels. With p1 = (200,100) and p2 = (100,100), the angle is 0, the base centre is
	 * (110,100), the tip lands on p1, and the base corners are (110,190) and (110,10).
	 */
	protected Path createArrow(ArrayList<Point> points) {
		// ermittle die rechte Richtung
		int index = points.size()-1;
		double calclength = transformDPToPixel(9);
		Point p1 = null;
		Point p2 = null;
		boolean foundLine = false;
		while(index>0) {
			p1 = points.get(index+0);
			p2 = points.get(index-1);
			
			double leng = GeoMath.distance(p1, p2);
			if(leng > 8) {
				foundLine = true;
				break;
			}
			index--;
		}
		
		if(!foundLine) return null;
		
		// The direction runs from the earlier point p2 toward the later point p1.
		float dy = (p1.y - p2.y);   	
		float dx = (p1.x - p2.x); 
		double angle = Math.atan2(dy, dx);    
		
		float midx = p1.x;
		float midy = p1.y;
		float dx1 = midx - (float)(calclength * Math.cos(angle));
		float dy1 = midy - (float)(calclength * Math.sin(angle));    
		
		double angle2= angle + Math.PI / 2;
		float dx2 = (float)(dx1 + calclength * Math.cos(angle2));   
		float dy2 = (float)(dy1 + calclength * Math.sin(angle2));    
		
		angle2 =  angle2 + Math.PI;
		float dx3 = (float)(dx1 + calclength * Math.cos(angle2));   
		float dy3 = (float)(dy1 + calclength * Math.sin(angle2));

		// tip of the arrow at p1, base across the line
		Path path = new Path();
		path.moveTo((float)(dx1 + calclength * Math.cos(angle)), (float)(dy1 + calclength * Math.sin(angle)));
		path.lineTo(dx2, dy2);
		path.lineTo(dx3, dy3);
		path.close();
				 
		return path;
	}
	
	/**
	 * After the inversion, the first three points are each inserted at the front, which restores
	 * their original order. The list therefore holds the last three points of routePart followed
	 * by the first three of the next part. Example: parts A,B,C,D and E,F,G,H yield B,C,D,E,F,G.
	 * The line and arrow are then stroked white and then blue, as in drawWayPart.
	 */
	protected void drawDirectionArrow(Canvas canvas, MapView mapView, int alpha) {
		Projection projection = mapView.getProjection();
		
		// erzeuge Liste (Points1+Points2)...
		ArrayList<Point> points1 = toPointFCollection(routePart, projection);
		ArrayList<Point> points2 = toPointFCollection(routePart.getNextRoutePart(), projection);
		
		// und nun die Liste rumdrehen ...
		points1 = invert(points1);
		
		ArrayList<Point> points = new ArrayList<>();
		for(int i=0;i<3;i++) {
			if(i>=points1.size()) continue;
			points.add(0, points1.get(i));
		}
		for(int i=0;i<3;i++) {
			if(i>=points2.size()) continue;
			points.add(points2.get(i));
		}	
		
		// mindestens drei Punkte
		if(points.size()<3) return;
		
		// ich brauche mindestens zwei Punkte ...
		if(points.size()<2) return;
		
		// und den grossen Pfeil dazu
		Path path = createArrow(points);

		
		// male den Weg ...
		Paint pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStyle(Paint.Style.STROKE);
		float width = transformDPToPixel(17F);
		pathPaint.setStrokeWidth(width/2);
		pathPaint.setColor(Color.argb(alpha, 255, 255, 255)); 			
		
		for(int i=0;i<points.size()-1;i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, pathPaint);
		}
		
		// createArrow returns null when every segment is 8 pixels or shorter; in that case only
		// the line is drawn.
		if(path!=null) canvas.drawPath(path, pathPaint);
		
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStyle(Paint.Style.STROKE);
		
		pathPaint.setColor(Color.argb(alpha, 0x00, 0x33, 0x99));
		 
		width = transformDPToPixel(15F);
		pathPaint.setStrokeWidth(width/2);
		
		for(int i=0;i<points.size()-1;i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, pathPaint);
		}
		
		if(path!=null) canvas.drawPath(path, pathPaint);		
	}

	/**
	 * The arrow is drawn only for the selected part on the displayed level whose next part stays
	 * on the same floor. Floor changes get an icon from drawFloorChange instead.
	 */
	protected void drawDirection(Canvas canvas, MapView mapView, int alpha) {
		
		if(routePart==null) return;
		if(routePart.getLevel()!=mapView.getLevel()) return;
		if(routePart.getNextRoutePart()==null) return;
		if(RoutePartTools.isNextFloorChange(routePart)) return;

		drawDirectionArrow(canvas, mapView, alpha);
	}
	protected void drawDest(Canvas canvas, MapView mapView) {
		if(dest==null) return;
		if(dest.level!=mapView.getLevel()) return;		

	 	canvas.save();
	 	
	 	Point pt = mapView.getProjection().toPixels(dest.latitude, dest.longitude);
		
	 	Bitmap imgarrow = imageDest;

	 	Rect crop = new Rect(0, 0, imgarrow.getWidth(), imgarrow.getHeight());
	 	 
	 	
	 	// The pin is 200 / map scale wide and sits 70% above and 30% below the point. At scale 4
	 	// it is 50 pixels wide and runs from 35 above the point to 15 below it.
	 	float diameter = (float) (200 / (double)mapView.getMapScale());
	 	float size = diameter / 2; 
	 	
		RectF d = new RectF(
				pt.x - size, 
				pt.y - diameter*0.7f, 
				pt.x + size, 
				pt.y + diameter*0.3f);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		canvas.drawBitmap(imgarrow, crop, d, paint);
		canvas.restore();		
	}
	
	/**
	 * Both this helper and transformDPToPixel multiply by 10, so 17 becomes 170 and the half-width
	 * strokes come to 85.
	 */
	protected float toScreenWidth(float value) {
		value *= 10;
		return(value);
	}
	
	protected float transformDPToPixel(float value_in_dp) {
		float value = value_in_dp * 10; 
		return value;
	}	
		
	
	/**
	 * Paints the line runs on the displayed level first, then floor-change icons for every part,
	 * then the direction arrow, then the destination pin. Each later item covers the earlier ones.
	 */
	protected void drawWay(Canvas canvas, MapView mapView, int alpha) {
		if(mapView.getZoomLevel()<16) return;
		
		if(wayPoints==null) return;
		if(wayPoints.size()==0) return;
		
		int level = mapView.getLevel();
		Projection projection = mapView.getProjection();
		
		ArrayList<Point> points = null;   
		for(Route_Point point : wayPoints) {
			// A point on another level ends the current run, so runs on the displayed level that
			// are separated by other levels are not joined by a line.
			if(level!=point.getLevel()) {
				if(points!=null) {
					drawWayPart(mapView, canvas, points, alpha);
					points = null;
				}
				continue;
			}
			
			Point pixel = projection.toPixels(point);
			if(points==null) points = new ArrayList<Point>();
			
			points.add(pixel);
		}
		// last
		if(points!=null) {
			drawWayPart(mapView, canvas, points, alpha);	
		}
		
		if(routeParts!=null) {
			for(RoutePart rp: routeParts.getItems()) {
				drawFloorChange(mapView, canvas, rp);
			}
		}
		
		canvas.save();
		drawDirection(canvas, mapView, alpha);
	 	canvas.restore();		
		
		drawDest(canvas, mapView);
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView) {
		// Draws at full opacity.
		drawWay(canvas, mapView, 255);		
	}

	@Override
	public boolean onSingleTapConfirmed(Point point, MapView mapView) {
		return false;
	}

}
