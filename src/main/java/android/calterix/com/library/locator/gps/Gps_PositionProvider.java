/*
 * Stores the latest GPS position and the one before it. Each stored position is numbered with the
 * provider's own counter, separate from the scan tact ids.
 */
package android.calterix.com.library.locator.gps;

public class Gps_PositionProvider {
	

	private static Gps_PositionProvider instance;

	public static synchronized Gps_PositionProvider getInstance() {
		if (instance == null) {
			instance = new Gps_PositionProvider();
		}
		return instance;
	}
	
	private int tactID = 0;
	private Gps_Position oldPosition = null;
	private Gps_Position actPosition = null;
	
	private Gps_PositionProvider() {
		reset();
	}
	
	private synchronized void reset() {
		tactID = 0;
		actPosition = null;
		oldPosition = null;
	}

	/**
	 * returns the actual position
	 * @return
	 */
	public synchronized Gps_Position getGpsPosition() {
		
		return this.actPosition;
	}

	public synchronized Gps_Position getGpsOldPosition() {
		
		return this.oldPosition;
	}

	/**
	 * Each call moves the current position into old and stamps the new one with the next number.
	 * For example, the third call gives tactID 3, and old holds the second position. newPosition
	 * must not be null, because the stamping dereferences it.
	 */
	public synchronized void setGpsPosition(Gps_Position newPosition) {
		tactID++;
		oldPosition = this.actPosition;
		this.actPosition = newPosition;
		this.actPosition.tactID = tactID;
	}

	public synchronized int  getTactID() {
		return tactID;
	}

	public synchronized void restart() {
		reset();
	}

	/**
	 * Returns 0 until a position has been set.
	 */
	public synchronized long getLastTimeStamp() {
		if (actPosition == null) {
			return 0;
		}
		return actPosition.timestamp.getTime();
	}
}
