package ZenlaRia;

/**
 * ZenlaRia.PDNAClientHashResult
 * Container Object, holds multiple objects that are needed for PreHash generation.
 * 
 */
public class PDNAClientHashResult {
	
	public double[][] preHash; // client hash of the permuted random patches
	public double[][] noiseP; // positive noise values
	public double[][] noiseN; // negative noise values
	public int width;
	public int height;

	/**
	 * Converts result object values into byte[].
	 * 
	 * @return byte[] - result from toByteArray (helper) function
	 */
	public byte[] generateBinaryPreHash() {
		
		// Every row is assumed to be as long as row 0. Empty arrays throw here, and noiseN must
		// have the same shape as noiseP.
		int hashArrayLength = preHash[0].length;
		int noiseArrayLength = noiseP[0].length;
		
		int finalSizeHash = preHash.length * hashArrayLength;
		int finalSizeNoise = noiseP.length * noiseArrayLength;
		
		// Layout: all positive noise rows, then all negative noise rows, then all pre-hash rows,
		// each row after row. With 8 rows of n noise values and 8 of m hash values, that is 16n +
		// 8m doubles.
		double[] doubleData = new double[finalSizeHash + ((finalSizeNoise) * 2)];	
		
		for(int i = 0; i < noiseP.length; i++) {
			System.arraycopy(noiseP[i], 0, doubleData, noiseArrayLength*i, noiseArrayLength);
		}
		for(int i = 0; i < noiseN.length; i++) {
			System.arraycopy(noiseN[i], 0, doubleData, finalSizeNoise + noiseArrayLength*i, noiseArrayLength);
		}
		for(int i = 0; i < preHash.length; i++) {
			System.arraycopy(preHash[i], 0, doubleData, (finalSizeNoise * 2) + hashArrayLength*i, hashArrayLength);
		}
		
		byte[] binaryData = Helper.toByteArray(doubleData);
		return binaryData;
	}
}
