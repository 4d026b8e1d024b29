/*
 * Runs an image's pixel buffer through each hash step in turn (grayScale, downSampleImage,
 * computeHistogram, normalize, createFinalHash), each fed the last one's output, and checks what
 * each step leaves; it also checks the smallest side grayScale accepts.
 */
package Tests;

import ZenlaRia.HashGenerator;
import ZenlaRia.Histogram;
import ZenlaRia.ImageManager;

import java.io.File;
import java.io.IOException;
import java.util.stream.DoubleStream;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Test;

/**
 * HashGeneratorTest.java
 * 
 * The 144-byte hash of an image, in the order of its steps.
 */
public class HashGeneratorTest {

	@Test
	public void imageHashIsScaledByTheThresholdNormalizeStores() throws IOException {
		byte[] buffer = new ImageManager(ImageIO.read(new File("TestImages/img_130.jpg"))).extractBufferFromImage();
		Histogram histogram = new Histogram();
		HashGenerator.computeHistogram(HashGenerator.downSampleImage(HashGenerator.grayScale(buffer, 224, 224), 224, 224), histogram);
		double[] normalized = HashGenerator.normalize(histogram);
		byte[] hash = HashGenerator.createFinalHash(normalized, histogram);

		Assert.assertEquals(0.25, histogram.maxThreshold, 0);
		Assert.assertEquals(1, DoubleStream.of(normalized).map(v -> v * v).sum(), 1e-6);
		Assert.assertEquals(144, hash.length);
		for (int i = 0; i < hash.length; i++) {
			// Each byte is its normalized value scaled so the threshold maps to 256, then capped
			// at 255: 0.1 gives 102.4, kept as 102, while 0.3 gives 307.2, capped to 255, which as
			// a signed byte is -1.
			Assert.assertEquals((byte) Math.min(255, 256 * normalized[i] / 0.25), hash[i]);
		}
	}

	@Test
	public void imageUnder50PixelsASideGivesNull() {
		Assert.assertNull(HashGenerator.grayScale(new byte[3 * 49 * 60], 49, 60));
		Assert.assertNull(HashGenerator.grayScale(new byte[3 * 60 * 49], 60, 49));
	}
}
