package ZenlaRia;

/**
 * ZenlaRia.NoiseResult
 * Container Object, holds three 1D double arrays.
 * Used as a complex return object type.
 */
public class NoiseResult {
	/**
	 * Returned by ClientHashGenerator.addNoise: both noise parts plus the noised derivative.
	 */
	public double[] noiseP;
	public double[] noiseN;
	public double[] derivative;
}
