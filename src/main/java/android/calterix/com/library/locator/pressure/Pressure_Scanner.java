/*
 * Reads the device's default pressure sensor, passes each reading through a five-sample outlier
 * filter and hands the smoothed value to the result provider given at construction.
 * startPressureScan must run before any reading arrives: it takes the application context on its
 * first call and registers this object as listener, and stopPressureScan unregisters it. Each
 * reading also raises a counter and is stored under its wall-clock millisecond in a map capped at
 * 200 entries, which createVirtualWalkFromRecorder turns into pressure walk items in ascending
 * time. The monitor on this object guards the sensor fields, the counter, the map and the filter.
 */
package android.calterix.com.library.locator.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.calterix.com.library.locator.base.AppContextHolder;
import android.calterix.com.library.locator.walksimu.Pressure_WalkItem;
import android.calterix.com.library.locator.walksimu.SimuWalk;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

class Pressure_Scanner implements SensorEventListener
{
	private SensorManager				mSensorManager;
	private Sensor						mSensorPressure;

	private final int					MAX_RECORDER_COUNT		= 200;
	private Context						appContext						= null;
	private Pressure_ActScanResultProvider	thePressureActScanResultProvider;
	private float							pressureInHPascal		= 0;
	private int							tactID					= 0;
	/**
	 * Keyed by milliseconds, so iteration runs oldest first, and two readings within the same
	 * millisecond keep only the later value.
	 */
	private TreeMap<Long, Float>			recorder				= new TreeMap<Long, Float>();
	private OutlierFilterPressure			filter					= new OutlierFilterPressure();

	public Pressure_Scanner(Pressure_ActScanResultProvider theActScanResultProvider)
	{
		super();
		thePressureActScanResultProvider = theActScanResultProvider;
	}

	public synchronized void startPressureScan()
	{
		// Fetched once and reused by later start calls.
		if (appContext == null)
		{
			appContext = AppContextHolder.getInstance().getAppContext();
		}

		// pressure sensor
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null)
		{
			// Without a pressure sensor nothing is registered, so onSensorChanged never runs and
			// isPressureAvailable stays false.
			if (mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null)
			{
				// at least one
				// pressure sensor is avaible
				mSensorPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
				if (mSensorPressure != null)
				{
					mSensorManager.registerListener(this, mSensorPressure, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}

	public synchronized void stopPressureScan()
	{
		// Clearing the sensor makes isPressureAvailable false and turns a second stop call into a
		// no-op.
		if (mSensorManager != null && mSensorPressure != null)
		{
			mSensorManager.unregisterListener(this, mSensorPressure);
			mSensorPressure = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// do NOT add "synchronized" here
		double averageValue;
		// Only the shared-state update holds the lock; setRealScan below runs after it is
		// released.
		synchronized (this)
		{
			pressureInHPascal = event.values[0];

			filter.pushValue(pressureInHPascal);
			// While fewer than five values have been pushed, this is the mean of those pushed so
			// far.
			averageValue = filter.getAverage();

			// increment the TACT_ID for the scan
			tactID = tactID + 1;
			recorder.put(new Date().getTime(), (float) averageValue);
			// The 201st entry evicts the smallest timestamp, keeping the map at 200.
			if (recorder.size() > MAX_RECORDER_COUNT)
			{
				// remove oldest entry
				Long key = recorder.firstKey();
				recorder.remove(key);
			}
		}

		thePressureActScanResultProvider.setRealScan((float) averageValue);
	}

	public synchronized int getTactID()
	{
		return tactID;
	}

	synchronized boolean isPressureAvailable()
	{
		return mSensorPressure != null;
	}

	synchronized double getPressureInHPascal()
	{
		return pressureInHPascal;
	}

	/**
	 * Returns a virtual walk with the pressure measures so far.
	 */
	public synchronized SimuWalk createVirtualWalkFromRecorder()
	{
		// An empty walk comes back if no reading has arrived yet.
		SimuWalk walk = new SimuWalk();
		if (recorder != null)
		{
			Set<Long> keySet = recorder.keySet();
			Iterator<Long> keys = keySet.iterator();
			while (keys.hasNext())
			{
				Long timestamp = keys.next();
				Float pressure = recorder.get(timestamp);
				Pressure_WalkItem pressureItem = new Pressure_WalkItem(timestamp, pressure);
				walk.add(pressureItem);
			}
		}

		return walk;
	}

	/**
	 * outlier filter for pressure sensor.
	 * 
	 */
	private class OutlierFilterPressure
	{
		static final int		FULL_COUNT			= 5;
		static final double	LEVEL_IN_H_PASCAL	= 1.0;
		static final double	SCALE_FACTOR		= 100.0;
		static final double	SCALED_LEVEL		= LEVEL_IN_H_PASCAL * SCALE_FACTOR;
		private int			removeCount			= 0;
		private long[]			ringBuffer			= new long[FULL_COUNT];
		private int			actPos, actCount;
		private long			sum;

		public OutlierFilterPressure()
		{
			reset();
		}

		private void reset()
		{
			actPos = 0;
			actCount = 0;
			sum = 0;
			removeCount = 0;
		}

		public double getAverage()
		{
			// Returns 0 before the first value.
			if (actCount < 1)
				return 0;
			else
				return (double) sum / (double) actCount / SCALE_FACTOR;
		}

		private void pushValue(double pressure)
		{
			// Works in hundredths of a hectopascal, truncated: 1013.257 hPa becomes 101325.
			long inputVal = (long) (pressure * SCALE_FACTOR);
			if (actCount < FULL_COUNT)
			{
				sum = sum + inputVal;
				ringBuffer[actPos] = inputVal;
				actPos = actPos + 1;
				actCount = actCount + 1;
				actPos = actPos % FULL_COUNT;
			}
			else
			{
				// Example: a sum of 506250 gives an average of 101250 (1012.50 hPa); an input of
				// 101400 differs by 150, above the 100 limit, so it is dropped and the window
				// stays unchanged.
				double averageVal = (double) sum / (double) FULL_COUNT;
				if (Math.abs(averageVal - inputVal) > SCALED_LEVEL)
				{
					// outlier
					removeCount++;
					// Good values lower the counter, so a reset needs a net surplus of outliers.
					// After a reset the window refills from this value on, which lets the filter
					// follow a real step change.
					if (removeCount > 3)
					{
						// more than 3 outliers without enough good values in between, reset filter
						reset();
						// The recursive call lands in the not-yet-full branch, so it stores the
						// value as the window's only entry and stops.
						pushValue(pressure);
					}
				}
				else
				{
					// set ok again
					removeCount--;
					if (removeCount < 0)
					{
						removeCount = 0;
					}

					// Once the window is full, actPos points at the oldest entry, which is taken
					// out of the sum before the new value replaces it.
					sum = sum - ringBuffer[actPos];
					sum = sum + inputVal;
					ringBuffer[actPos] = inputVal;
					actPos = actPos + 1;
					actPos = actPos % FULL_COUNT;
				}
			}
		}
	}
}
