/*
 * Listens to the device magnetometer and forwards the magnitude of each field vector to the
 * provider that created it. startMagneticScan looks up the default magnetic field sensor and
 * registers this listener at normal delay; stopMagneticScan unregisters it and clears the sensor
 * reference, which is what isMagneticFieldAvailable reports.
 */
package android.calterix.com.library.locator.magnetic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.calterix.com.library.locator.base.AppContextHolder;

import java.util.Date;

class Magnetic_Scanner implements SensorEventListener {
	private Magnetic_ActScanResultProvider theMagneticActScanResultProvider = null;	
	private int tactID = 0;
	
	private Context appContext = null;
	private SensorManager mSensorManager = null;
	private Sensor mSensorMagnetic = null;
	
	public Magnetic_Scanner(Magnetic_ActScanResultProvider theMagneticActScanResultProvider) {
		this.theMagneticActScanResultProvider = theMagneticActScanResultProvider;
	}
	
	public synchronized void startMagneticScan(){
		
		// The application context is fetched once from AppContextHolder and reused on later
		// starts.
		if (appContext==null){
			appContext= AppContextHolder.getInstance().getAppContext();
		}
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);


		// On a device without a magnetometer nothing is registered and the sensor reference stays
		// null, so availability reads false.
		if (mSensorManager!=null && mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null){
			mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (mSensorMagnetic!=null){
				mSensorManager.registerListener(this,mSensorMagnetic,SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
	
	public synchronized void stopMagneticScan(){
		if (mSensorManager!=null && mSensorMagnetic!=null){
			mSensorManager.unregisterListener(this,mSensorMagnetic);
			mSensorMagnetic=null;
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

    	double x=event.values[0];
    	double y=event.values[1];
    	double z=event.values[2];
    	
	    // Android reports the three axes in microtesla, and the magnitude is their Euclidean norm:
	    // for example (30, 0, 40) gives 50 µT.
	    double abs_Tesla= Math.sqrt(x*x+y*y+z*z);
        tactID++;
        long tim = (new Date()).getTime();

        theMagneticActScanResultProvider.setRealScan( (float)abs_Tesla);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	synchronized boolean isMagneticFieldAvailable(){
		return (mSensorMagnetic != null) ;
	}

}
