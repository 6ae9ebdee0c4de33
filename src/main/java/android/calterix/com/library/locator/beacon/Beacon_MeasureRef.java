/*
 * Represents one route measurement in two parts. The header, read by deserialize, holds the UID
 * and the MACs of the beacons it contains. The body of recorded scans lives in a separate file
 * that is read only on the first getScans. The file path is the location directory from FileDirs,
 * then mapDir, then a name built from the UID, so deserialize must set the UID before any load.
 * fileSyncState records whether the body has been read, and the synchronized methods share the
 * object lock, so only one load runs at a time.
 */
package android.calterix.com.library.locator.beacon;

import com.calterix.geoitems.Deserializer;
import android.calterix.com.library.locator.base.FileDirs;
import android.calterix.com.library.locator.base.MacAddress;
import com.calterix.geoitems.Serializer;
import android.calterix.com.library.locator.interfaces.ISerialize;
import android.calterix.com.library.locator.math.MathLocator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * sub structure of routes
 */
class Beacon_MeasureRef implements ISerialize {

	/**
	 * Two type hashes: the first is checked at the start of the header record, the second at the
	 * start of the measurement file.
	 */
	public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconMeasureRef");
	public final int OBJ_HASH_ID_FILE = MathLocator.GetHash("BeaconMeasureFile");
	public final short THIS_SERIALIZE_VERSION = 1;
	public final short THIS_FILE_SERIALIZE_VERSION = 1;

	private final int SYNC_STATE_OK = 0;
	private final int SYNC_STATE_NEED_LOAD = 1;

	private UUID uid;
	private final String mapDir;
	private final int locationID;
	private int fileSyncState;

	// written in OBJ_HASH_ID
	private MacAddress[] containingBeacons;
	private boolean nameAvailable = false;
	/**
	 * written in OBJ_HASH_ID_FILE
	 */
	private Beacon_Scan[] scanList;

	// ******* ctr ***************************

	public Beacon_MeasureRef(String pMapDir, int locationID) {
		super();
		mapDir = pMapDir;
		this.locationID = locationID;
		fileSyncState = SYNC_STATE_NEED_LOAD;
		containingBeacons = null;
		scanList = null;
	}

	// ******* public attributes********************
	public boolean isNameAvailable() {
		return nameAvailable;
	}

	public synchronized boolean isLoaded() {
		return fileSyncState == SYNC_STATE_OK;
	}

	public synchronized MacAddress[] getContainingBeacons() {
		return containingBeacons;
	}

	public synchronized UUID getUID() {
		return uid;
	}

	/**
	 * After a successful load the cached list is returned without touching the file. A failed load
	 * leaves NEED_LOAD, so the next call retries, and null is returned. A file holding zero scans
	 * loads successfully yet also yields null.
	 */
	public synchronized Beacon_Scan[] getScans() {
		if (fileSyncState == SYNC_STATE_NEED_LOAD) {
			if (load(locationID)) {
				return scanList;
			} else {
				return null;
			}
		}
		// file synced
		return scanList;
	}

	// ******* write and read ***************************
	public synchronized short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	/**
	 * Writes nothing and reports success.
	 */
	public synchronized boolean serialize(Serializer writer) {
		// unused
		return true;
	}

	public synchronized boolean deserialize(Deserializer reader) {
	    try {
	      {
	        boolean ok = reader.readAndTestObjectHashID(OBJ_HASH_ID);
	        if (!ok)
	          return false;
	      }
	      // The version is read to advance the stream but is not used to choose a layout.
	      reader.readVersion();
	      uid = reader.readUUID();
	      {
	        int length = reader.readCount();
	        // A count of zero or less gives an empty array rather than null; before any successful
	        // deserialize the field is null.
	        if (length > 0) {
	          containingBeacons = new MacAddress[length];
	          for (int i = 0; i < length; i++) {
	            MacAddress item = new MacAddress();
	            item.deserialize(reader);
	            containingBeacons[i] = item;
	          }
	        } else {
	          containingBeacons = new MacAddress[0];
	        }
	      }
	      return true;
	    } catch (IOException eof) {
	    }
	    return false;
	}

	// ******* file system ***************************

	/**
	 * name of file can be calculated from uid
	 */
	public String getFileName() {
	  return  getMeasureFileName(uid);
	}
  /** name of file can be calculated from the UUID of routes */
  public static  String getMeasureFileName(UUID uuid) 
  {
    return "Measure_bt_" + uuid.toString() + ".dat";
  }

  private static Deserializer getDeserializer(UUID uid, String mapDir,
      int locationID) {
    File root = FileDirs.getInstance().getLocationDir(locationID);
    File dir = new File(root, mapDir);
    File file = new File(dir, getMeasureFileName( uid));
    // A missing file, or one that cannot be opened, yields null, which load reports as false.
    if (!file.exists()) {
        // file not found
      return null;
    }
    try {
      FileInputStream in = new FileInputStream(file);
      DataInputStream istream = new DataInputStream(in);
      return new Deserializer(istream);
    } catch (FileNotFoundException e) {
      return null;
    }
  }

	private synchronized boolean load(int locationID) {
		Deserializer reader = getDeserializer(uid, mapDir, locationID);
		if (reader == null) {
			return false;
		}
		try {
			boolean ok = deserializeFileData(reader);
			if (ok) {
				fileSyncState = SYNC_STATE_OK;
			}
			return ok;
		} finally {
			reader.close();
		}
	}

	private synchronized boolean deserializeFileData(Deserializer reader) {
	    try {
	      {
	        boolean ok = reader.readAndTestObjectHashID(OBJ_HASH_ID_FILE);
	        if (!ok)
	          return false;
	      }
	      reader.readVersion();
	      // Scans are read into a local array and assigned to the field only after every item has
	      // been read, so an IOException midway keeps the previous list.
	      Beacon_Scan[] scanList = null;
	      {
	        int length = reader.readCount();
	        if (length > 0) {
	        	scanList = new Beacon_Scan[length];

	          for (int i = 0; i < length; i++) {
				  Beacon_Scan item = new Beacon_Scan();
	            item.deserialize(reader);
	            scanList[i] = item;
	          }
	        }
	      }
	      // success
	      this.scanList = scanList;
	      this.fileSyncState = SYNC_STATE_OK;
	      return true;
	    } catch (IOException eof) {
	    }
	    return false;
	}
}
