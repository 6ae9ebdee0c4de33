/*
 * Draws POI icons with labels and a pin for the selected item on the map, and maps taps back to
 * the POIs that were drawn. The constructor decodes the pin and starts a background load of
 * category icons into a static map. Until that load finishes, no POIs are drawn and taps are
 * consumed without notifying the listener. Each onDraw sizes everything from the map scale, draws
 * the selected item and then the location's POIs, skipping any whose box overlaps one already
 * drawn. Each drawn box is recorded for hit testing, and the pin is drawn last, over the POIs.
 */
package ch.sbb.oevnavi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.calterix.geoitems.HashTools;
import com.calterix.map.MapView;
import com.calterix.map.Overlay;
import com.calterix.map.map.Projection;
import com.calterix.map.webservices.DirTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;

public class MapOverlayDrawer extends Overlay {

	public static interface IMapOverlayDrawerListener {
		public void onPOIClicked(GeoItem poi, boolean fromList);
	}
	
	public class DrawnPOI {
		public RectF rect;
		public GeoPosItem poi;
	}
	
	/**
	 * Keyed by lowercased category UID; stays null until the loader thread assigns a finished map,
	 * and being static it is reused by later instances.
	 */
	private static TreeMap<String, Bitmap> bitmapByCategoryUID;

	private final Bitmap bitmapPin;
	private final Context context;

	/**
	 * Per-frame values set by calcScales and drawPOIs and read by drawPOI, so drawPOI only works
	 * when called from drawPOIs.
	 */
	private float drawingDelta;
	private Projection drawingProjection;
	private ArrayList<RectF> drawingRects;
	private int drawingLevel;
	private float drawingTextHeight;
	private float drawingImageDelta;
	private float drawingImageWidth;
	private float drawingOrientation;

	private IMapOverlayDrawerListener listener;
	public IMapOverlayDrawerListener getListener() {
		return listener;
	}

	public void setListener(IMapOverlayDrawerListener listener) {
		this.listener = listener;
	}

	private float strokeWidth;
	public MapOverlayDrawer(Context context) {
		this.context = context;
		bitmapPin = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin);
		loadImagesAsync();
	}

	private GeoPosItem selectedItem = null;
	
	public GeoPosItem getSelectedItem() {
		return selectedItem;
	}
	
	public void setSelectedItem(GeoPosItem selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	// Downloads the image once into the revision directory and decodes it from there
	private Bitmap getCachedBitmap(String url) {
		try {
			String revisionDir = DirTools.getRevisionDir(context, 0);
			// The file name is the URL's hash, so a given URL always maps to the same file in the
			// revision directory.
			String urlHash = HashTools.GetHash(url);

			String targetFile = revisionDir + "/" + urlHash;
			File filTarget = new File(targetFile);
			if(!filTarget.exists()) {
				BufferedInputStream in =  new BufferedInputStream(new URL(url).openStream());
				OutputStream out = null;
				boolean complete = false;
				try {
					out = new FileOutputStream(filTarget);
					byte[] buffer = new byte[100*1024]; 	//100 kb
					while(true) {
						int bytesRead = in.read(buffer);

						if(bytesRead < 0) {
							break;
						}

						out.write(buffer, 0, bytesRead);
					}
					out.flush();
					out.close();
					complete = true;
				}
				finally {
					try { in.close(); } catch (Exception e) { }
					if(out != null) {
						try { out.close(); } catch (Exception e) { }
					}
					// complete stays false when a read or write throws, so a partial file is
					// deleted and the next call downloads it again instead of decoding a truncated
					// image.
					if(!complete) {
						filTarget.delete();
					}
				}
			}

			InputStream io = new FileInputStream(filTarget);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];
				return BitmapFactory.decodeStream(io, null, options);
			}
			finally {
				try { io.close(); } catch (Exception e) { }
			}
		}
		catch (Exception e) {
			// Any failure, including a failed decode, gives null, which the loader treats as a
			// category without an icon.
			return null;
		}
	}

	
	private boolean intersetcs(ArrayList<RectF> rects, RectF rect) {
		for(RectF r1 : rects) {
			if(RectF.intersects(r1, rect)) {
				return true;
			}
		}
		return false;
	}
	private void loadImagesAsync() {
		// Icons already loaded by an earlier instance are reused without starting a thread.
		if(bitmapByCategoryUID != null) {
			return;
		}
			
		new Thread() {
			@Override
			public void run() {
				
				AppData appData = AppData.getInstance(context);
				
				TreeMap<String, Bitmap> bitmapByCategoryUIDTmp = new TreeMap<String, Bitmap>();
				for(GeoItem item : appData.categories) {
					String url = item.getProperty("MAPICON");
					
					if(url == null || url.length()==0) {
						continue;
					}
					
					Bitmap bitmap = getCachedBitmap(url); 
					if(bitmap == null) {
						continue;
					}
					
					
					// Lowercased so that drawPOI, which lowercases CATEGORY, finds the key
					// regardless of case.
					String strUID = item.getUid().toString().toLowerCase();
					
					bitmapByCategoryUIDTmp.put(strUID, bitmap);
				}
				
				// Assigned only after the loop, so drawing never reads this map while the thread
				// is still adding to it.
				bitmapByCategoryUID = bitmapByCategoryUIDTmp;
			}
		}.start();
	}

	private void onPOIClicked(GeoItem poi) {
		if(this.listener!=null) {
			listener.onPOIClicked(poi, false);
		}
		
	}
	@Override
	public boolean onSingleTapConfirmed(Point point, MapView mapView) {
		if(bitmapByCategoryUID == null) {
			return true;
		}
		
		double scale = mapView.getMapScale();

		// The tap is divided by the map scale before the boxes are tested, e.g. a tap at (300,400)
		// at scale 2 tests (150,200).
		Point pointPoisPixels = new Point();
		pointPoisPixels.x = (int)((double) point.x / scale);
		pointPoisPixels.y = (int)((double) point.y / scale);

		for(DrawnPOI drawnPoi : drawnPOIs) {
			if(drawnPoi.rect.contains(pointPoisPixels.x, pointPoisPixels.y)) {
				onPOIClicked(drawnPoi.poi);
				return true;
			}
		}
		// A tap outside every drawn box reports null to the listener.
		onPOIClicked(null);
		return true;
	}

	/**
	 * Replaced at the start of every drawPOIs, so taps test only the boxes from the latest frame.
	 */
	private ArrayList<DrawnPOI> drawnPOIs = new ArrayList<MapOverlayDrawer.DrawnPOI>();
	private void drawPOI(Canvas canvas, Paint paint, Paint paintWithoutAA, GeoPosItem poi) {
		GeoPoint geoPoint = poi.getPos();

		if(geoPoint.getLevel() != drawingLevel) {
			return;
		}

			
		String name = poi.getProperty("NAME");
		
		if(name == null || name.length() == 0) {
			return;
		}
		
		// POIs whose category has no loaded icon are not drawn and cannot be tapped.
		String categoryUID = poi.getProperty("CATEGORY").toLowerCase();
		if( !bitmapByCategoryUID.containsKey(categoryUID)) {
			return;
		}
		
		Bitmap bitmapCategory = bitmapByCategoryUID.get(categoryUID);

		Point mapPoint = drawingProjection.toPixels(geoPoint.getLatitude(), geoPoint.getLongitude());

		float textWidth = paint.measureText(name);
		float xText = mapPoint.x - textWidth/2.0f; 

		// The box is the text width plus drawingDelta on each side, from the point down past the
		// icon gap and the label. At scale 1, a 100-wide name gives a box 120 wide reaching from
		// y-10 to y+90.
		RectF rectText = new RectF(mapPoint.x - textWidth/2.0f - drawingDelta, 
				mapPoint.y - 0f - drawingDelta, 
				mapPoint.x + textWidth/2.0f + drawingDelta, 
				mapPoint.y + drawingTextHeight + drawingDelta + drawingImageWidth + drawingImageDelta);

		boolean collision = false;
		if(intersetcs(drawingRects, rectText)) {
			collision = true;
		}
		
		if(collision) {		//there is a collision located in drawingRects
			return;
		}

		// Rotates by the negated map rotation around the POI point, while the collision box stays
		// unrotated; save and restore keep the rotation from reaching later drawing.
		canvas.save();
		canvas.rotate(-drawingOrientation, mapPoint.x, mapPoint.y);
		// The white stroke paint is drawn first and the black fill on top of it, giving outlined
		// text whose baseline is drawingImageWidth+drawingImageDelta below the point.
		canvas.drawText(name, xText, mapPoint.y + drawingImageWidth + drawingImageDelta, paintWithoutAA);
		canvas.drawText(name, xText, mapPoint.y + drawingImageWidth + drawingImageDelta, paint);

		// A square of side 2*drawingImageWidth centred on the point, e.g. 60×60 at scale 1; the
		// whole bitmap is scaled into it.
		RectF rectImage = new RectF(mapPoint.x - drawingImageWidth, 
				mapPoint.y - drawingImageWidth, 
				mapPoint.x + drawingImageWidth,
				mapPoint.y + drawingImageWidth);

		Rect rectSrc = new Rect(0, 0, bitmapCategory.getWidth(), bitmapCategory.getHeight());


		canvas.drawBitmap(bitmapCategory, rectSrc, rectImage, paint);
		// Recorded so that any later POI overlapping this box is skipped, which gives earlier POIs
		// priority.
		drawingRects.add(rectText);
		canvas.restore();
		
		DrawnPOI drawnPOI = new DrawnPOI();
		drawnPOI.rect = rectText;
		drawnPOI.poi = poi;
		drawnPOIs.add(drawnPOI);
	}

	private void drawPin(Canvas canvas, MapView mapView) {
		if(selectedItem == null) {
			return;
		}
		
		if(selectedItem.getPos().getLevel() != mapView.getLevel()) {
			return;
		}
		
		//Pin
		double scale = mapView.getMapScale();
		// At scale 2, xImage is 198/2/4.5 = 22 and yImage is 264/2/4.5 ≈ 29.3, so the pin box is
		// 44 wide and about 58.7 tall.
		int heightMorePin = 264;
		float xImage = (float)((double) 198.0/scale/4.5);
		float yImage = (float)((double) heightMorePin/scale/4.5);			
		Bitmap pinBitmap = bitmapPin;

		GeoPoint geoPoint = selectedItem.getPos();
		Point mapPoint;
		
		try {
			// drawPOIs returns before setting the projection at zoom 17 or below, or while icons
			// load, so it is taken from the map view for the current frame here.
			drawingProjection = mapView.getProjection();
			mapPoint= drawingProjection.toPixels(geoPoint.getLatitude(), geoPoint.getLongitude());
		}
		catch (Exception e) {
			return;
		}
		if(mapPoint == null) {
			return;
		}
		Paint paint = new Paint();
		canvas.save();
		canvas.rotate(-mapView.getRotation(), mapPoint.x, mapPoint.y);
		// The box rests on the point: it spans 2*yImage above it and nothing below.
		RectF rectImage = new RectF(mapPoint.x - xImage, 
				mapPoint.y - yImage*2.0f, 
				mapPoint.x + xImage,
				mapPoint.y + 0f);

		Rect rectSrc = new Rect(0, 0, pinBitmap.getWidth(), pinBitmap.getHeight());
		canvas.drawBitmap(pinBitmap, rectSrc, rectImage, paint);
		canvas.restore();
	}
	
	private void drawPOIs(Canvas canvas, MapView mapView) {
		Log.i("map_draw_", "drawPOIs");
		drawnPOIs = new ArrayList<MapOverlayDrawer.DrawnPOI>();
		// At zoom 17 or below drawnPOIs stays empty, so every tap reports null.
		if(mapView.getZoomLevel() <=17) {
			return;
		}

		if(bitmapByCategoryUID == null) {
			return;
		}

		drawingOrientation = mapView.getRotation();
		drawingProjection = mapView.getProjection();
		drawingLevel = mapView.getLevel();

		AppLocation appLocation = AppLocation.getInstance(mapView.getContext());

		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(drawingTextHeight);

		Paint paint2 = new Paint();
		paint2.setStyle(Style.STROKE);
		paint2.setStrokeWidth(strokeWidth);
		paint2.setColor(Color.WHITE);
		paint2.setTextSize(drawingTextHeight);

		drawingRects = new ArrayList<RectF>();
		// The selected item goes first so its box is reserved. If it is also in pois, its second
		// pass overlaps its own box and is skipped.
		if(selectedItem != null) {
			drawPOI(canvas, paint, paint2, selectedItem);
		}
		
		for(GeoItem poiGeo : appLocation.pois) {
			drawPOI(canvas, paint, paint2, (GeoPosItem)poiGeo);
		}
	}
	
	public void calcScales(MapView mapView) {
		double scale = mapView.getMapScale();
		
		// Fixed sizes are divided by the map scale, e.g. at scale 2 the text is 15, the margin 5,
		// the icon half-width 15, the gap 10 and the stroke 3.5.
		drawingTextHeight = (float) (30.0 / scale);
		drawingDelta = (float) (10.0 / scale);
		drawingImageWidth = drawingTextHeight;
		drawingImageDelta = (float) (20.0 / scale);
		strokeWidth=(float) (7.0 / scale);
	}
		
	@Override
	public void onDraw(Canvas canvas, MapView mapView) {
		// Must run before drawPOIs, whose paints and boxes use these sizes.
		calcScales(mapView);
		drawPOIs(canvas, mapView);
		drawPin(canvas, mapView);
	}
}
