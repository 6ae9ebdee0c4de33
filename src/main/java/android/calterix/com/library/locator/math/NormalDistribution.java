package android.calterix.com.library.locator.math;

/**
 * Gaussian density. sigma and expectedValue both start at 0, and sigma must be set nonzero before
 * calling f. At sigma 0 the result is NaN or infinite.
 */
public class NormalDistribution {
	private final static double MATH_SQRT_2PI = Math.sqrt(2.0d*Math.PI);
	private final static double e = Math.E;
	private double sigma=0;
	private double expectedValue = 0;
	
	/**
	 * Returns the value for the given x at the normal distributions
	 * @param x value from the x axis
	 * @return value from the y axis
	 */
	public double f(double x){
		// For sigma 1 and x equal to the mean, this gives 1/√(2π) ≈ 0.3989.
		double value = 1.0d/(MATH_SQRT_2PI*sigma) * Math.pow(e, -(0.5d)*Math.pow(((x-expectedValue)/sigma),2));
		return value;
	}
	
	/**
	 * Sets sigma of the normal distributions
	 * @param sigma value of the normal distributions
	 */
	public void setSigma(double sigma){
		this.sigma=sigma;
	}
	
	/**
	 * Sets the expected value of the normal distributions
	 * @param expectedValue expected value of the normal distributions
	 */
	public void setExpectedValue(double expectedValue){
		this.expectedValue=expectedValue;
	}
}
