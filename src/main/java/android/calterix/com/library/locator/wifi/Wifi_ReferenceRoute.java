package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.base.RouteKind;
import android.calterix.com.library.locator.math.GeoMath;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.Pos2D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One calibration route of the Wi-Fi map: the path walked (local metres) on one level and the
 * scans recorded on it, spread evenly along the path.
 */
public class Wifi_ReferenceRoute {

	private static final int OBJ_HASH_ID = MathLocator.GetHash("WifiReferenceRoute");

	public UUID uid;
	private UUID buildingID;
	private int displayLevel;
	private float z;
	private float zQuality;
	private RouteKind kind;
	private Pos2D[] path;
	private Wifi_Scan[] scans;

	/**
	 * Stream layout: hash id, version, uid, building id, level (short), z and z quality (doubles),
	 * route kind (short), point count with x, y (doubles), scan count with the scans.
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
		scans = new Wifi_Scan[reader.readCount()];
		for (int i = 0; i < scans.length; i++) {
			scans[i] = new Wifi_Scan();
			if (!scans[i].deserialize(reader)) {
				return false;
			}
		}
		return true;
	}

	public MacAddress[] getContainingAPs() {
		TreeSet<MacAddress> macs = new TreeSet<MacAddress>();
		for (Wifi_Scan scan : scans) {
			for (MacAddress mac : scan.getUsedMacAdr()) {
				macs.add(mac);
			}
		}
		return macs.toArray(new MacAddress[0]);
	}

	public ArrayList<Wifi_RefPoint> createRefPoints() {
		ArrayList<Wifi_RefPoint> points = new ArrayList<Wifi_RefPoint>();
		if (scans.length == 0 || path.length == 0) {
			return points;
		}
		Pos2D[] positions = GeoMath.spread(path, scans.length);
		for (int i = 0; i < scans.length; i++) {
			Wifi_RefPoint point = new Wifi_RefPoint(positions[i].x, positions[i].y, z, displayLevel, buildingID);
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
