/*
 * Holds one descriptor's 144 bins and per-pixel scratch arrays, passed through computeHistogram,
 * normalize and createFinalHash.
 */
package ZenlaRia;

public class Histogram {

    public double histogram[] = new double[HashGenerator.HASH_SIZE];
    public double dx[] = new double[HashGenerator.BASE_PATCH_SIZE * HashGenerator.BASE_PATCH_SIZE];
    public double dy[] = new double[HashGenerator.BASE_PATCH_SIZE * HashGenerator.BASE_PATCH_SIZE];
    public double del[] = new double[HashGenerator.BASE_PATCH_SIZE * HashGenerator.BASE_PATCH_SIZE];
    public int histId[] = new int[HashGenerator.BASE_PATCH_SIZE * HashGenerator.BASE_PATCH_SIZE];

    public int featureOrientation = HashGenerator.QUAD_SIZE;
    /**
     * The bin for cell (r, c) and direction d sits at r * 24 + c * 4 + d.
     */
    public int offsetBlock = HashGenerator.NUM_BINS * featureOrientation;
    public int offsetFeatures = featureOrientation;

    /**
     * Set by normalize to the value it clamps with; createFinalHash divides by it.
     */
    public double maxThreshold;

}
