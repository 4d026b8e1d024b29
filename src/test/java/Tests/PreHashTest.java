/*
 * Checks the client pre-hash: its eight rows of 576 values, less the noiseP and noiseN sums, must
 * give back the image's plain histogram. It also checks the byte order of the binary form, the
 * byte order pixels leave the image in, and that the noise and permutation steps keep each bin's
 * sums, signs or values. The random steps read the shared static ClientHashGenerator.rand, so each
 * test that needs repeatable noise seeds it first.
 */
package Tests;

import ZenlaRia.ClientHashGenerator;
import ZenlaRia.HashGenerator;
import ZenlaRia.Helper;
import ZenlaRia.Histogram;
import ZenlaRia.ImageManager;
import ZenlaRia.NoiseResult;
import ZenlaRia.PDNAClientHashGenerator;
import ZenlaRia.PDNAClientHashResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Test;

/**
 * PreHashTest.java
 * 
 * The pre-hash of a raw buffer, its binary form, and the rules of the steps it is made with.
 */
public class PreHashTest {

	/**
	 * Entry i is the bin number of position i in a 576-value row; the tests below read bins 1 to
	 * 36, and binValues and signedSum group values by it.
	 */
	static final int[] QUADRANT = HashGenerator.generateQuadrantMatrix()[0];

	@Test
	public void rawBufferPreHashGivesTheImageHistogramBack() throws IOException {
		ClientHashGenerator.rand = new Random(7);
		byte[] buffer = new ImageManager(ImageIO.read(new File("TestImages/img_130.jpg"))).extractBufferFromImage();
		PDNAClientHashResult result = PDNAClientHashGenerator.generatePreHash(buffer);
		Assert.assertEquals(24, result.width);
		Assert.assertEquals(24, result.height);
		Assert.assertEquals(8, result.preHash.length);
		Assert.assertEquals(8, result.noiseP.length);
		Assert.assertEquals(8, result.noiseN.length);

		// Positive entries less noiseP and negative magnitudes less noiseN, over the four
		// quadrants' dx rows (features 0 and 1) and dy rows (features 2 and 3) of each bin.
		int[][] quadrantMatrix = HashGenerator.generateQuadrantMatrix();
		double[] rebuilt = new double[HashGenerator.HASH_SIZE];
		for (int row = 0; row < 8; row++) {
			Assert.assertEquals(576, result.preHash[row].length);
			Assert.assertEquals(36, result.noiseP[row].length);
			Assert.assertEquals(36, result.noiseN[row].length);
			// Even rows are dx and odd rows dy, so the feature base is 0 or 2, while row / 2 picks
			// the quadrant.
			int feature = (row % 2) * 2;
			for (int i = 0; i < 576; i++) {
				int bin = quadrantMatrix[row / 2][i];
				if (bin > 0) {
					double value = result.preHash[row][i];
					// For example, a value of -3.5 in bin 5 of a dy row adds 3.5 to rebuilt[4 * 4
					// + 2 + 1], index 19.
					rebuilt[(bin - 1) * 4 + feature + (value < 0 ? 1 : 0)] += Math.abs(value);
				}
			}
			for (int bin = 0; bin < 36; bin++) {
				rebuilt[bin * 4 + feature] -= result.noiseP[row][bin];
				rebuilt[bin * 4 + feature + 1] -= result.noiseN[row][bin];
			}
		}
		Histogram image = new Histogram();
		// The reference is made from the same buffer with no noise, so matching it within 1e-6
		// shows the noise sums remove exactly the noise that was added.
		HashGenerator.computeHistogram(HashGenerator.downSampleImage(HashGenerator.grayScale(buffer, 224, 224), 224, 224), image);
		Assert.assertArrayEquals(image.histogram, rebuilt, 1e-6);
	}

	@Test
	public void binaryPreHashIsNoisePThenNoiseNThenPreHashLittleEndian() {
		PDNAClientHashResult result = new PDNAClientHashResult();
		result.noiseP = counting(8, 36, 0);
		result.noiseN = counting(8, 36, 288);
		result.preHash = counting(8, 576, 576);
		byte[] binary = result.generateBinaryPreHash();
		// 288 + 288 + 4608 doubles of 8 bytes make 41472 bytes. The three counting starts follow
		// on from each other, so values equal their indexes only if noiseP, noiseN and preHash
		// come in that order, row by row.
		Assert.assertEquals(41472, binary.length);
		// 1.0 is 0x3FF0000000000000, so its last byte is 0x3F.
		Assert.assertEquals(0x3F, binary[15]);
		double[] values = Helper.toDoubleArray(binary);
		for (int i = 0; i < values.length; i++) {
			Assert.assertEquals(i, values[i], 0);
		}
	}

	@Test
	public void extractBufferFromImageReversesEachPixelsBytes() {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_3BYTE_BGR);
		image.setRGB(0, 0, 0x102030);
		image.setRGB(1, 0, 0x405060);
		// TYPE_3BYTE_BGR stores blue first, so getting red-first bytes back shows each pixel's
		// three bytes reversed.
		Assert.assertArrayEquals(new byte[] { 0x10, 0x20, 0x30, 0x40, 0x50, 0x60 }, new ImageManager(image).extractBufferFromImage());
	}

	@Test
	public void zeroSumNoiseKeepsEachBinsSumAndEachValuesSign() {
		ClientHashGenerator.rand = new Random(3);
		for (int size = 0; size < 12; size++) {
			Assert.assertEquals(0, DoubleStream.of(ClientHashGenerator.createZeroSumNoiseSequence(size, 5)).sum(), 1e-9);
		}
		double[] data = sample();
		double[] noisy = ClientHashGenerator.addZeroSumNoise(data, 6, 24, 24, QUADRANT);
		// The noise must change some values but leave each bin's total and every value's sign as
		// they were.
		Assert.assertFalse(Arrays.equals(data, noisy));
		for (int bin = 1; bin <= 36; bin++) {
			Assert.assertEquals(DoubleStream.of(binValues(data, bin)).sum(), DoubleStream.of(binValues(noisy, bin)).sum(), 1e-9);
		}
		for (int i = 0; i < data.length; i++) {
			Assert.assertEquals(Math.signum(data[i]), Math.signum(noisy[i]), 0);
		}
	}

	@Test
	public void addNoiseCountsItsChangeInNoisePAndNoiseN() {
		ClientHashGenerator.rand = new Random(5);
		double[] data = sample();
		NoiseResult result = ClientHashGenerator.addNoise(data, 6, QUADRANT);
		for (int bin = 1; bin <= 36; bin++) {
			// noiseP[b - 1] is how much the positive values of bin b grew, and noiseN[b - 1] how
			// much the negative magnitudes grew.
			Assert.assertEquals(signedSum(data, bin, 1) + result.noiseP[bin - 1], signedSum(result.derivative, bin, 1), 1e-9);
			Assert.assertEquals(signedSum(data, bin, -1) + result.noiseN[bin - 1], signedSum(result.derivative, bin, -1), 1e-9);
		}
	}

	@Test
	public void permuteKeepsEachBinsValues() {
		double[] data = sample();
		double[] permuted = ClientHashGenerator.permute(new double[][] { data }, QUADRANT, 6, 24, 24)[0];
		for (int bin = 1; bin <= 36; bin++) {
			double[] before = binValues(data, bin);
			double[] after = binValues(permuted, bin);
			Arrays.sort(before);
			Arrays.sort(after);
			// Sorting each bin's values before comparing shows that permute only moves values
			// among the positions of one bin.
			Assert.assertArrayEquals(before, after, 0);
		}
	}

	static double[][] counting(int rows, int columns, int start) {
		double[][] values = new double[rows][columns];
		for (int i = 0; i < rows * columns; i++) {
			// Fills row by row from start: counting(8, 36, 288) puts 288 to 323 in row 0 and ends
			// at 575.
			values[i / columns][i % columns] = start + i;
		}
		return values;
	}

	/** Values of both signs, from under 1 to 100 in magnitude, with some zeros. */
	static double[] sample() {
		Random random = new Random(11);
		// The fixed seed gives the same 576 values on every call; every 40th index is zero, 15 in
		// all.
		return IntStream.range(0, 576).mapToDouble(i -> i % 40 == 0 ? 0 : (random.nextDouble() - 0.5) * 200).toArray();
	}

	static double[] binValues(double[] data, int bin) {
		return IntStream.range(0, data.length).filter(i -> QUADRANT[i] == bin).mapToDouble(i -> data[i]).toArray();
	}

	static double signedSum(double[] data, int bin, int sign) {
		// Sign 1 sums the positive values and -1 the magnitudes of the negative ones; zeros count
		// in neither.
		return DoubleStream.of(binValues(data, bin)).filter(v -> v * sign > 0).map(Math::abs).sum();
	}
}
