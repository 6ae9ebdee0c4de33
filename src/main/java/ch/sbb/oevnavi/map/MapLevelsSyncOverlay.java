/*
 * A map overlay that draws nothing and only watches the map. On each draw it compares the map's
 * level and the user's level with the values from the last sync. It calls
 * MapLevelItems.syncSelectedLevel only when either one changed, and does nothing until items are
 * set.
 */
package ch.sbb.oevnavi.map;

import android.graphics.Canvas;
import android.graphics.Point;

import com.calterix.map.MapView;
import com.calterix.map.Overlay;

public class MapLevelsSyncOverlay extends Overlay {

	/**
	 * -99999999 doubles as the "no location" value from getUserLevel and as an initial value that
	 * forces a sync on the first draw.
	 */
	private int currentLevel = -99999999;
	private int userLevel = -99999999;
	private MapLevelItems mapLevelItems = null;
	
	private int getUserLevel(MapView mapView) {
		if(mapView.getMyLocation() == null) {
			return -99999999;
		}
		
		return mapView.getMyLocation().getLevel();
	}
	
	@Override
	public boolean onSingleTapConfirmed(Point point, MapView mapView) {
		return false;
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView) {
		if(mapLevelItems==null) {
			return;
		}
		
		int currentLevel = mapView.getLevel();
		int userLevel = getUserLevel(mapView);
		if(currentLevel == this.currentLevel && userLevel==this.userLevel) {
			return;
		}
		
		mapLevelItems.syncSelectedLevel();

		// Cached only after the sync, so later draws with unchanged levels return early.
		this.currentLevel = currentLevel; 
		this.userLevel = userLevel; 
	}

	public MapLevelItems getMapLevelItems() {
		return mapLevelItems;
	}

	public void setMapLevelItems(MapLevelItems mapLevelItems) {
		this.mapLevelItems = mapLevelItems;
	}
}
