package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.RouteKind;
import android.calterix.com.library.locator.math.GeoMath;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.Pos2D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One calibration route of the beacon map: the path walked (local metres) on one level and its
 * measure, whose scans (read from the route's measure file when first needed) are spread evenly
 * along the path.
 */
public class Beacon_ReferenceRoute {

	private static final int OBJ_HASH_ID = MathLocator.GetHash("BeaconReferenceRoute");

	public UUID uid;
	private UUID buildingID;
	private int displayLevel;
	private float z;
	private float zQuality;
	private RouteKind kind;
	private Pos2D[] path;
	private final Beacon_MeasureRef measure;

	Beacon_ReferenceRoute(String mapDirName, int locationID) {
		measure = new Beacon_MeasureRef(mapDirName, locationID);
	}

	/**
	 * Stream layout: hash id, version, uid, building id, level (short), z and z quality (doubles),
	 * route kind (short), point count with x, y (doubles), then the measure header.
	 */
	public boolean deserialize(Deserializer reader) throws IOException {
		if (!reader.readAndTestObjectHashID(OBJ_HASH_ID)) {
			return false;
		}
		reader.readVersion();
		uid = reader.readUUID();
		buildingID = reader.readUUID();
		displayLevel = reader.readShort();
		z = (float) reader.readDouble();
		zQuality = (float) reader.readDouble();
		kind = RouteKind.fromCode(reader.readShort());
		path = new Pos2D[reader.readCount()];
		for (int i = 0; i < path.length; i++) {
			path[i] = new Pos2D((float) reader.readDouble(), (float) reader.readDouble());
		}
		return measure.deserialize(reader);
	}

	Beacon_MeasureRef getMeasure() {
		return measure;
	}

	/**
	 * Empty while the measure file cannot be read.
	 */
	public ArrayList<Beacon_RefPoint> createRefPoints() {
		ArrayList<Beacon_RefPoint> points = new ArrayList<Beacon_RefPoint>();
		Beacon_Scan[] scans = measure.getScans();
		if (scans == null || path.length == 0) {
			return points;
		}
		Pos2D[] positions = GeoMath.spread(path, scans.length);
		for (int i = 0; i < scans.length; i++) {
			Beacon_RefPoint point = new Beacon_RefPoint(positions[i].x, positions[i].y, z, displayLevel, buildingID);
			point.setRefScan(scans[i]);
			point.setUid(new UUID(uid.getMostSignificantBits(), uid.getLeastSignificantBits() + i));
			point.setLinkedCalibRoute(uid);
			point.setRefPointKind(kind);
			point.setZQuality(zQuality);
			points.add(point);
		}
		return points;
	}
}
