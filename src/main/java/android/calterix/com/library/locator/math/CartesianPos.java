/*
 * Mutable pair of double coordinates; the no-argument constructor leaves both at 0.
 */
package android.calterix.com.library.locator.math;

public class CartesianPos {
	public double x;
	public double y;
	
	public CartesianPos(){
		
	}
	public CartesianPos(double x, double y){
		this.x=x;
		this.y=y;
	}
}
