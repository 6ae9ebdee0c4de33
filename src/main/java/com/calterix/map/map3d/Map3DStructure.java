/*
 * Turns map areas into pseudo-3D blocks drawn on a canvas. A GeoItemProvider loads the areas. A
 * background thread then projects each area to pixels and builds a top polygon, shifted by an
 * offset that depends on the orientation, plus one side quad per edge. The sorted result is
 * published to cachedItems only if the orientation has not changed meanwhile, and the listener is
 * then notified on the UI thread. drawTo paints the sides of visible items on the current level in
 * one pass and all tops in a second pass.
 */
package com.calterix.map.map3d;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.calterix.geoitems.GeoAreaItem;
import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemProvider;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.IGeoItemProviderCallback;
import com.calterix.map.MapView;
import com.calterix.map.map.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Map3DStructure implements IGeoItemProviderCallback
{
	private final MapView mapView;
	private final GeoItemProvider geoItemProvider;
	/**
	 * Replaced as a whole list by the build thread and read by hasData, mustDraw and drawTo; null
	 * until the first build is published.
	 */
	private volatile ArrayList<GeoAreaItem3D> cachedItems;
	private final Map3DStructureListener listener;
	/**
	 * Written under the lock by setOrientationInDegrees and compared there by doCreateCachedItems;
	 * stays 0.0 until set.
	 */
	private volatile double orientationInDegrees;
	
	public Map3DStructure(MapView mapView, Map3DStructureListener listener)
	{
		this.listener = listener;
		// The context is cast to Activity here and again when notifying the listener, so the
		// MapView must live in an Activity.
		geoItemProvider = new GeoItemProvider((Activity)mapView.getContext(), mapView.getApiKey(), "3DAREAS", new int[] { 14 }, this);
		geoItemProvider.start();
		this.mapView = mapView;
	}
	
	/**
	 * Expects "a;r;g;b" as decimal numbers. Null or a part count other than four yields 0
	 * (transparent). Non-numeric parts throw, and createCachedItems then skips that item.
	 */
	protected int parseColor(String colorString)
	{
		if (colorString == null) return 0;
		String[] parts = colorString.split(";");
		if (parts.length != 4) return 0;
		int a = Integer.parseInt(parts[0]);
		int r = Integer.parseInt(parts[1]);
		int g = Integer.parseInt(parts[2]);
		int b = Integer.parseInt(parts[3]);
		return Color.argb(a, r, g, b);
	}
	
	/**
	 * Bounds only the unshifted base points, not the shifted top. An empty list throws at get(0),
	 * and createCachedItems then skips that item.
	 */
	protected Rect createSurroundingRect(ArrayList<Point> points)
	{
		int minX = points.get(0).x;
		int maxX = points.get(0).x;
		int minY = points.get(0).y;
		int maxY = points.get(0).y;
		
		for (int i=1;i<points.size();i++)
		{
			Point point = points.get(i);
			
			if (point.x < minX) minX = point.x;
			if (point.x > maxX) maxX = point.x;
			if (point.y < minY) minY = point.y;
			if (point.y > maxY) maxY = point.y;
		}
		
		return new Rect(minX, minY, maxX, maxY);
	}
	
	/**
	 * Geometry is in pixels from the current projection, so it is valid only until the map moves;
	 * returns an empty list if the projection or provider access throws.
	 */
	protected ArrayList<GeoAreaItem3D> createCachedItems(double orientationInDegrees)
	{
		try
		{
			Projection projection = mapView.getProjection();
			ArrayList<GeoItem> geoItems = geoItemProvider.getGeoItems();
			
			int mapWidth = mapView.getWidth();

			// x=-h*sin α und y=-h*cos α 
			double alpha = (orientationInDegrees + 90) * Math.PI / 180;
			double h = 220;
			// With α as the orientation this gives x = -220·sin α and y = -220·cos α; at 0° the
			// top sits 220 px straight up, and at 90° it sits 220 px to the left.
			float offsetX = (float)(h * Math.cos(alpha));
			float offsetY =(float)(-h * Math.sin(alpha));
			
			ArrayList<GeoAreaItem3D> result = new ArrayList<GeoAreaItem3D>(); 
			
			for (GeoItem geoItem : geoItems)
			{
				try {
				if ((geoItem instanceof GeoAreaItem) == false) continue;
				
				GeoAreaItem geoAreaItem = (GeoAreaItem)geoItem;
				
				String stroke3d = geoItem.getProperty("STROKE3D");
				String top3d = geoItem.getProperty("TOP3D");
				String side3d = geoItem.getProperty("SIDE3D");
				
				Map3DColor color = new Map3DColor(parseColor(stroke3d), parseColor(side3d), parseColor(top3d));
				
				ArrayList<Point> points = new ArrayList<Point>();
				ArrayList<GeoPoint> geoPoints = geoAreaItem.getPoints(); 
				
				int pointCount = geoPoints.size();
		
				Path pathTop = new Path();
				// Ends as the largest y·mapWidth + x over the points, i.e. the lowest point on
				// screen; with width 1000, points (10,50) and (20,40) give 50010. It stays 0 if
				// every value is negative.
				int sortIndex = 0;
				
				for (int i=0;i<pointCount;i++)
				{
					Point point = projection.toPixels(geoPoints.get(i));
					points.add(point);
					
					if (i == 0) pathTop.moveTo(point.x + offsetX, point.y + offsetY);
					else pathTop.lineTo(point.x + offsetX, point.y + offsetY);
					
					int sortIndexi = point.y * mapWidth + point.x;
					if (sortIndexi > sortIndex) sortIndex = sortIndexi;
				}
				
				pathTop.close();
				
				ArrayList<Path> pathSides = new ArrayList<Path>(); 
				
				// One quad per edge, including the closing edge, where the modulo wraps B from the
				// last point back to index 0.
				for (int i=0;i<pointCount;i++)
				{
					Point pointA = points.get((0 + i + 0) % pointCount);
					Point pointB = points.get((0 + i + 1) % pointCount);
					
					Path pathSide =  new Path();
					// Quad corners A, B, B+offset, A+offset join the base edge to the matching top
					// edge.
					pathSide.moveTo(pointA.x, pointA.y);
					pathSide.lineTo(pointB.x, pointB.y);
					pathSide.lineTo(pointB.x + offsetX, pointB.y + offsetY);
					pathSide.lineTo(pointA.x + offsetX, pointA.y + offsetY);
					pathSide.close();
					
					pathSides.add(pathSide);
				}				

				GeoAreaItem3D geoAreaItem3D = new GeoAreaItem3D();
				geoAreaItem3D.color = color;
				geoAreaItem3D.geoAreaItem = geoAreaItem;
				geoAreaItem3D.pathTop = pathTop;
				geoAreaItem3D.sortIndex = sortIndex;
				geoAreaItem3D.pathSides = pathSides;
				geoAreaItem3D.level = geoAreaItem.getLevel();
				geoAreaItem3D.surroundingRect = createSurroundingRect(points); 
				result.add(geoAreaItem3D);
				} catch (Exception ex) { }
			}
			
			// Ascending order draws items whose lowest point is higher on screen first, so lower
			// items are painted over them.
			Collections.sort(result, new SortIndexComparator());
		
			return result;
		} catch (Exception ex) { }
		
		return new ArrayList<GeoAreaItem3D>();
	}

	/**
	 * True only when a build has been published and it holds at least one item.
	 */
	public boolean hasData()
	{
		if (cachedItems == null) return false;
		return cachedItems.size() == 0 ? false : true;
	}
	
	/**
	 * Needs cachedItems to be set already, as it reads the list without a null check; true on the
	 * first item of the level that meets visibleRect.
	 */
	public boolean mustDraw(Rect visibleRect, int currentLevel)
	{
		for (GeoAreaItem3D geoItemCached : cachedItems)
		{
			if (geoItemCached.level != currentLevel) continue;

			if (Rect.intersects(geoItemCached.surroundingRect, visibleRect))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Within each pass the list order decides overlap. Because all sides are drawn before any top,
	 * every top covers side faces.
	 */
	public void drawTo(Canvas canvas, Rect visibleRect, int currentLevel)
	{
		if (cachedItems == null) return;
		
		for (GeoAreaItem3D geoItemCached : cachedItems)
		{
			if (geoItemCached.level != currentLevel) continue;
			
			if (!Rect.intersects(geoItemCached.surroundingRect, visibleRect)) continue;
			
			{
				Paint paintFill1 = new Paint();
				paintFill1.setStyle(Paint.Style.FILL);
				paintFill1.setColor(geoItemCached.color.side);
				
				for (Path path : geoItemCached.pathSides)
				{
					canvas.drawPath(path, paintFill1);
				}
				
				Paint paintStroke = new Paint();
				paintStroke.setStyle(Paint.Style.STROKE);
				paintStroke.setColor(geoItemCached.color.stroke);
				
				for (Path path : geoItemCached.pathSides)
				{
					canvas.drawPath(path, paintStroke);
				}
			}
		}
		
		// This pass does not test visibleRect, so every top on the level is drawn.
		for (GeoAreaItem3D geoItemCached : cachedItems)
		{
			if (geoItemCached.level != currentLevel) continue;
			
			{
				Paint paintFill2 = new Paint();
				paintFill2.setStyle(Paint.Style.FILL);
				paintFill2.setColor(geoItemCached.color.top);
				
				canvas.drawPath(geoItemCached.pathTop, paintFill2);
				
				Paint paintStroke = new Paint();
				paintStroke.setStyle(Paint.Style.STROKE);
				paintStroke.setColor(geoItemCached.color.stroke);
				
				canvas.drawPath(geoItemCached.pathTop, paintStroke);
			}
		}
	}

	private void doCreateCachedItems(double orientationInDegrees)
	{
		// Built outside the lock, so a slow build does not block setOrientationInDegrees.
		ArrayList<GeoAreaItem3D> items = createCachedItems(orientationInDegrees);
		synchronized (this)
		{
			// A build for an older orientation is discarded here, and its listener call is skipped
			// too.
			if (orientationInDegrees != this.orientationInDegrees) return;
			cachedItems = items;
		}

		((Activity)mapView.getContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onMap3DStructureLoaded(Map3DStructure.this);
				}
			}
		});		
	}
	
	/**
	 * Holds only the most recently started thread; earlier ones still run to completion.
	 */
	private Thread thread;
	
	/**
	 * Each call starts a new low-priority thread; only a thread built for the current orientation sets cachedItems.
	 */
	private void createCachedItemsAsync(final double orientationInDegrees)
	{
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				doCreateCachedItems(orientationInDegrees);
			}
		});
		
		thread.setName("doCreateCachedItems");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	public void setOrientationInDegrees(double orientationInDegrees)
	{
		synchronized (this)
		{
			// Stored before the thread starts, so any older build finishing later fails the
			// orientation check.
			this.orientationInDegrees = orientationInDegrees;
		}
		createCachedItemsAsync(orientationInDegrees);
	}
	
	@Override
	public void OnLoaded(GeoItemProvider sender, ArrayList<GeoItem> geoItems)
	{
		// Stopped after the first load, so one provider result is reused for every later rebuild.
		geoItemProvider.stop();
		
		createCachedItemsAsync(orientationInDegrees);
	}

	@Override
	public void OnCancel(GeoItemProvider sender) { }

	@Override
	public void OnError(GeoItemProvider sender) { }

	@Override
	public void onFinished(GeoItemProvider sender) { }
	
	/**
	 * Called on the UI thread each time a build is published.
	 */
	public interface Map3DStructureListener
	{
		void onMap3DStructureLoaded(Map3DStructure map3dStructure);
	}
	
	private class SortIndexComparator implements Comparator<GeoAreaItem3D>
	{
		public int compare(GeoAreaItem3D object1, GeoAreaItem3D object2)
		{
			// Orders by sortIndex ascending.
			return object1.sortIndex - object2.sortIndex;
		}
	};
}
