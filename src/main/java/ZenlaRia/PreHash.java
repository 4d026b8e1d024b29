package ZenlaRia;

import java.io.IOException;

/**
 * ZenlaRia.PreHash
 * 
 * Computes the pre-hash result of an image buffer.
 *
 */
public class PreHash {
		

	/**
	 * Builds eight rows, dx then dy for quadrants 0 to 3, for noiseP, noiseN and the permuted
	 * patches hashed into preHash.
	 */
	public static PDNAClientHashResult calculateHash(byte[] buffer, int width, int height) throws IOException {
		// Number of upper and lower bins for zero sum
		int totalBins = 6;

		// Make a grayscale image
		double[] sumImage = HashGenerator.grayScale(buffer, width, height);
		
		// Downsample the image
		double[] patch = HashGenerator.downSampleImage(sumImage, width, height);
		
		
		// Get X and Y derivatives of image
		ImageDerivative cImgDerivative = HashGenerator.generateImageDerivatives(patch);
		double[][] dx = cImgDerivative.imgDx;
		double[][] dy = cImgDerivative.imgDy;
		int derivativeWidth = cImgDerivative.derivativeWidth;
		int derivativeHeight = cImgDerivative.derivativeHeight;

		// Create quadrant matrix
		int[][] quadrantMatrix = HashGenerator.generateQuadrantMatrix();
		
		// adding zero sum noise to each derivative
		
		for (int i = 0; i < dx.length; i++)
		{
			// Zero-sum noise goes in first; the next loop adds further noise to these results, so
			// the two loops can't be swapped.
			dx[i] = ClientHashGenerator.addZeroSumNoise(dx[i], totalBins, derivativeWidth, derivativeHeight, quadrantMatrix[i]);
			dy[i] = ClientHashGenerator.addZeroSumNoise(dy[i], totalBins, derivativeWidth, derivativeHeight, quadrantMatrix[i]);
		}
		
		// Fixed at four entries, so the derivative step must yield exactly four quadrants; a fifth
		// would throw in the loop below.
		double[][] noiseDxP = new double[4][];
		double[][] noiseDyP = new double[4][];
		double[][] noiseDxN = new double[4][];
		double[][] noiseDyN = new double[4][];
		NoiseResult result;
		
		// adding noise to each derivative, keeping the positive and negative noise
		
		for (int i = 0; i < dx.length; i++)
		{
			result = ClientHashGenerator.addNoise(dx[i], totalBins, quadrantMatrix[i]);
			dx[i] = result.derivative;
			noiseDxP[i] = result.noiseP;
			noiseDxN[i] = result.noiseN;
			
			result = ClientHashGenerator.addNoise(dy[i], totalBins, quadrantMatrix[i]);
			dy[i] = result.derivative;
			noiseDyP[i] = result.noiseP;
			noiseDyN[i] = result.noiseN;
		}
		
		PDNAClientHashResult pdnaCHR = new PDNAClientHashResult();

		// Only its length is used, to size permutedRandomPatches.
		double[][] randomPatches = { 
				dx[0], dy[0], //quadrant 0
				dx[1], dy[1], //quadrant 1
				dx[2], dy[2], //quadrant 2
				dx[3], dy[3]  //quadrant 3
		};
		
		// Assign Noise Positive and Negative Values to Result Object
		pdnaCHR.noiseP = new double[][] { 
				noiseDxP[0], noiseDyP[0], // quadrant 0
				noiseDxP[1], noiseDyP[1], // quadrant 1
				noiseDxP[2], noiseDyP[2], // quadrant 2
				noiseDxP[3], noiseDyP[3]  // quadrant 3
		};
		
		pdnaCHR.noiseN = new double[][] { 
				noiseDxN[0], noiseDyN[0], // quadrant 0
				noiseDxN[1], noiseDyN[1], // quadrant 1
				noiseDxN[2], noiseDyN[2], // quadrant 2
				noiseDxN[3], noiseDyN[3] // quadrant 3
		};
		
		double[][] permutedRandomPatches = new double[randomPatches.length][];

		// Row 2i is dx and row 2i+1 is dy of quadrant i, the same order as noiseP and noiseN, so
		// row k means the same patch in all three.
		for (int i = 0; i < 4; i++) {
			// Each derivative is wrapped as a one-row array, and row 0 of the permuted result is
			// taken.
			permutedRandomPatches[i * 2] = ClientHashGenerator.permute(new double[][] { dx[i] }, quadrantMatrix[i], totalBins, derivativeWidth, derivativeHeight)[0];
			permutedRandomPatches[i * 2 + 1] = ClientHashGenerator.permute(new double[][] { dy[i] }, quadrantMatrix[i], totalBins, derivativeWidth, derivativeHeight)[0];
		}
		
		
		// The pre-hash is the client hash of the permuted patches.
		pdnaCHR.preHash = ClientHashGenerator.generateClientHash(permutedRandomPatches);
		return pdnaCHR;
		
	}
}
