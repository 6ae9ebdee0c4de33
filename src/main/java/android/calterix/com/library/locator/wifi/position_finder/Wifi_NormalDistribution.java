/*
 * Gaussian density with settable mean and sigma: f(x) = exp(-((x - mean) / sigma)^2 / 2) / (sigma
 * * sqrt(2π)). Sigma starts at 0, so it must be set before f is called.
 */
package android.calterix.com.library.locator.wifi.position_finder;

class Wifi_NormalDistribution {
	private final static double E = 2.7182818284590452354;

	private final static double MATH_SQRT_2PI = Math.sqrt(2*Math.PI);

	private double sigma = 0;
	private double expectedValue = 0;

	
	public Wifi_NormalDistribution(){
		
	}

	public double f(double x){
		double result = 1 / (MATH_SQRT_2PI*sigma);
		// Raising Euler's number E to a power gives the same value as Math.exp.
		result *= Math.pow(E, -( 0.5 * Math.pow( (x - expectedValue)/sigma, 2) ) );
		return result;
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;
	}

	public void setExpectedValue(double expectedValue) {
		this.expectedValue = expectedValue;
	}
	
}
