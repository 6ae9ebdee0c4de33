package android.calterix.com.library.locator.math;

public class MapTileSystem
{
  /**
   * ±85.05112878 is where the square Web Mercator map ends. Clipping also keeps the log below
   * finite.
   */
  private static final double MinLatitude = -85.05112878;
  private static final double MaxLatitude = 85.05112878;
  private static final double MinLongitude = -180;
  private static final double MaxLongitude = 180;

  /// <summary>
  /// Clips a number to the specified minimum and maximum values.
  /// </summary>
  /// <param name="n">The number to clip.</param>
  /// <param name="minValue">Minimum allowable value.</param>
  /// <param name="maxValue">Maximum allowable value.</param>
  /// <returns>The clipped value.</returns>
  private static double clip(double n, double minValue, double maxValue)
  {
    return Math.min(Math.max(n, minValue), maxValue);
  }
  
  private static final double radiusPol = 6356752.314;
  private static final double radiusEquator = 6378137.000;
  private static final double EarthRadius = 6378137;

  /**
   * Normalized Web Mercator with x and y in 0..1 and (0,0) top-left. Latitude 0 and longitude 0
   * give (0.5, 0.5).
   */
  public static CartesianPos latLongToCartesianPos(double latitude, double longitude)
  {
	// cartesian coords (x and y in between 0..1)
	CartesianPos theRefPos = new CartesianPos();
		  
	latitude = clip(latitude, MinLatitude, MaxLatitude);
	longitude = clip(longitude, MinLongitude, MaxLongitude);

	theRefPos.x = (longitude + 180) / 360;
	double sinLatitude = Math.sin(latitude * Math.PI / 180);
	// y grows southward, so northern latitudes give y below 0.5.
	theRefPos.y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
		 
	  return theRefPos;
  }

  
  /**
   * Inverse of latLongToCartesianPos. Inputs are not clipped, so x outside 0..1 yields longitude
   * beyond ±180.
   */
  public static Gps_Pos cartesianPosToLatLong( double x, double y){
	  double latitude;
	  double longitude;
   
  	
  	/* uppper left corner of the earth is 0,0 corresponding a latLon(90,-180)
  	 * _________________
  	 * |				 |
  	 * |				 |
  	 * |				 |	
  	 * |				 |
  	 * |_______________|
  	 */
  	
	  latitude = 90-360*Math.atan(Math.exp(-(0.5-y)*(2*Math.PI)))/Math.PI;
	  longitude = (x-0.5)*360;
	  
	  return new Gps_Pos(latitude,longitude);
  	
  }
  
  // und umgekehrt...
  public static Gps_Pos locationPosToLatLong(double x, double y, Gps_Pos theRefPos){
		Gps_Pos theResult = new Gps_Pos();
	  
	  double U = Math.cos(theRefPos.latitude*Math.PI/180.0)*2*Math.PI*radiusEquator; 
	  // GPS-Koordinaten des refpunktes im Locationpunktbild
	  double xg1 = (U*theRefPos.longitude)/360.0;
	  // 39940652.74070464 equals 2π·radiusPol, the same meridian circumference
	  // TransformToLocationPos uses.
	  double yg1 = (39940652.74070464*theRefPos.latitude)/360.0; 
		  
	  // locationpunktbild
	  double xl2 = 5000.0;
	  double yl2 = 5000.0;

	  theResult.longitude = (x-xl2+xg1)*360.0/U;
	  // Local y grows southward, hence yl2 - y.
	  theResult.latitude = (yl2-y+yg1)*360.0/39940652.74070464;
	  
	  return theResult;
  }
  
}
