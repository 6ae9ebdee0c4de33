/*
 * Static numeric helpers: pressure-to-height conversion, the current time in several forms, angle
 * differences, signal strength percentages, a string hash, Wi-Fi channel numbers, a local metric
 * projection of GPS coordinates, and an accuracy curve.
 */
package android.calterix.com.library.locator.math;

import android.graphics.PointF;
import android.text.format.Time;

import com.calterix.geoitems.Pos2D;

public class MathLocator
{
	private   static final int                  PRIME                    = 37;
	private   static final int                  SEED                     = 173;
	private   static final long                 OFFSET_IN_SEC_1970_TO_2000 = 946684800;

	private static double radiusPol = 6356752.314;
	private static double radiusEquator = 6378137.000;

	private static final float METER_PRO_HPASCAL = 8.2297f;
	private static final float FEETS_PRO_HPASCAL = 27.0f;

	private static final float FEETS_PRO_METER = 3.2808f;

	/** converts the difference in hPas to meters over NN. **/
	public static float absPressureToHeight(double hPa){
        double referencePressure = 1013.25;
		// Height grows 8.2297 m for each hPa below 1013.25 hPa: 1000 hPa gives 13.25 × 8.2297 ≈
		// 109.0 m.
		return (float) ((referencePressure-hPa)*METER_PRO_HPASCAL);
	}

	/** converts a difference hPas into level. **/
	public static float relPressureToHeight(double hPa){

		return (float) (-hPa*METER_PRO_HPASCAL);
	}


	public static String getTimeNow(){
		Time now = new Time();
		now.setToNow();
		return  now.format("%d.%m.%Y %H:%M");
	}

	public static long getTimeNowInMs(){
		Time now = new Time();
		now.setToNow();
		return  now.toMillis(false);

	}

	/** returns the idea of the actual time in seconds since 1.1.2000 **/
	public static long getTimeNowInSecondsSince2000(){
		Time now = new Time();
		now.setToNow();
		long timeInSecSince1970 = now.toMillis(false)/1000;
		// Milliseconds since 1970 are cut to whole seconds before the fixed offset is subtracted.
		return timeInSecSince1970 - OFFSET_IN_SEC_1970_TO_2000;
	}

	public static double getPositiveAngleBetween(double start, double end){
		// For inputs in (-π, π], as produced by atan2, the difference lies in (-2π, 2π), so adding
		// 2π once maps it to [0, 2π); start 1.0 and end 0.5 give 2π - 0.5 ≈ 5.783.
		double result = end - start;
		if (result < 0){
			// negative result = 0 - result, but 0 = 2pi
			result = (Math.PI*2) + result;
		}
		return result;
	}

	public static double getNegativeAngleBetween(double start, double end){
		// Equal angles give 2π here, not 0.
		return ((Math.PI*2)-getPositiveAngleBetween(start, end));
	}

	public static int transformWifiSignalStrengthToPercentage(float db){
		// The cast truncates toward zero before 15 is added, and the result is then clamped to
		// 0..100: -60 dB gives 15 + 15 = 30, and -90 dB gives -14 + 15 = 1.
		float result = (int) (db * 1.0f + 75.833f);
		result +=15;
		if( result < 0){ result = 0;}
		if (result >100){ result = 100;}
		return (int) result;
	}

	public static int transformBeaconSignalStrengthToPercentage(float db){
		// -80 dB gives 40 and -100 dB gives 10; -40 dB or more gives 100.
		float result = (int) (db * 1.5f + 160);
		if (result <0){ result = 0; }
		if (result >100){ result = 100; }
		return (int) result;
	}

	public static int GetHash(int hashCode, char[] chars)
	{
		if (chars == null) return 0;
		for (char ch: chars) hashCode = GetHash(hashCode, ch);
		return hashCode;
	}

	public static int GetHash(String object)
	{
		// Case-insensitive polynomial hash with seed 173 and multiplier 37 that wraps on int
		// overflow; "a" and "A" both give 173 × 37 + 97 = 6498.
		return GetHash(SEED, object.toLowerCase().toCharArray());
	}

	public static int GetHash(int hashCode, char ch)
	{
		return (hashCode * PRIME) + ch;
	}

	public static int frequToChannel(int frequToConvert){
		// Integer division in 5 MHz steps from 2407 MHz: 2437 gives 6.
		return (frequToConvert-2407)/5;
	}

	/**
	 *
	 * @param refGpsPos the reference point
	 *                  as double latitude, double longitude
	 * @param actualGpsPos the actual position (which you want to transform)  as double latitude, double longitude
	 * @return the position in the location coordinate system
	 */
	public static Pos2D TransformToLocationPos(Gps_Pos refGpsPos, Gps_Pos actualGpsPos){

		Pos2D theLocPos = new Pos2D();
		// U is the polar circumference and V the circumference of the latitude circle through the
		// reference, so each divided by 360 gives metres per degree.
		double radius = radiusPol,mpu =radiusEquator;
		double U = radius * (2 * Math.PI); 
		double V = Math.cos(refGpsPos.latitude * Math.PI / 180.0) * (2 * Math.PI) * mpu; 

		// koordinaten des referenzpunktes
		double xg = refGpsPos.longitude * V / 360.0;
		double yg = refGpsPos.latitude * U / 360.0;

		// koordinaten von dem bild, worauf die koordinaten angezeigt werden sollen
		double xl = 5000;
		double yl = 5000;

		// um die kartenkoordinaten zu erhalten
		double xk=0, yk=0;

		// The reference maps to (5000, 5000); x grows eastward and y shrinks northward, so a point
		// 0.001° north of the reference lands about 110.9 m away, at y ≈ 4889.1.
		xk = actualGpsPos.longitude * V / 360.0 + xl - xg;
		yk = (-(actualGpsPos.latitude / 360.0 * U - yl - yg));

		theLocPos.x = (float) xk;
		theLocPos.y = (float) yk;

		return theLocPos;
	}

	public static double calculateAccuracy(int count, double sum){
		// A zero sum returns -1; otherwise the mean sum/count becomes mean^10 below 1, or
		// 0.89976·mean^7.7095 + 0.111 from 1 on: a mean of 0.5 gives about 0.00098 and a mean of 1
		// gives 1.01076.
		if (sum==0)return -1;
		double value = ((1.0*sum) / count);

		if (value<1){
			return Math.pow(value,10.0);
		}
		else{
			return 0.89976 * (Math.pow(value, 7.7095)) + 0.111;
		}
	}

	public static double getPositiveAngleBetween(PointF startpoint, PointF endpoint, PointF referencepoint)
	{
		// Both angles belong to vectors that point at endpoint, one from startpoint and one from
		// referencepoint, with y negated; start (0,0), end (10,0) and reference (10,10) give 0 and
		// π/2, so the result is π/2.
		double startAngle = Math.atan2(-(endpoint.y - startpoint.y), endpoint.x - startpoint.x);
		double endAngle = Math.atan2(-(endpoint.y - referencepoint.y), endpoint.x - referencepoint.x);

		return MathLocator.getPositiveAngleBetween(startAngle, endAngle);
	}

	public static double getPositiveAngleBetween(Pos2D startpoint, Pos2D endpoint, Pos2D referencepoint)
	{
		double startAngle = Math.atan2(-(endpoint.y - startpoint.y), endpoint.x - startpoint.x);
		double endAngle = Math.atan2(-(endpoint.y - referencepoint.y), endpoint.x - referencepoint.x);

		return MathLocator.getPositiveAngleBetween(startAngle, endAngle);
	}

}
