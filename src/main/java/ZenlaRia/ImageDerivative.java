/*
 * Holds four bilinear-weighted derivative slots per axis, plus their grid size.
 */
package ZenlaRia;

public class ImageDerivative {

    public double[][] imgDx = new double[4][];
    public double[][] imgDy = new double[4][];
    public int derivativeWidth;
    public int derivativeHeight;
}
