/*
 * Checks the text file Log.logWriter writes for an array, and the count of differing indexes from
 * Comparison.checkByteArrays.
 */
package Tests;

import ZenlaRia.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

/**
 * OutputTest.java
 * 
 * Arrays written as text, and compared with reference arrays.
 */
public class OutputTest {

	@Test
	public void logWriterWritesOneTabSeparatedLineARow() throws IOException {
		new Log().logWriter("logWriterTest", new double[] { 1, 2, 3, 4, 5, 6 }, 3, 2);
		File file = new File(".\\TestOutputs\\text\\logWriterTest.txt");
		try {
			Assert.assertEquals(String.format("%nlogWriterTest%n%n1.0\t2.0\t3.0\t%n4.0\t5.0\t6.0\t"), Files.readString(file.toPath()));
		} finally {
			file.delete();
		}
	}

	@Test
	public void checkByteArraysCountsTheDifferingIndexes() throws IOException {
		// Indexes 1 and 3 differ (2 against 5, -1 against 127), so the count is 2.
		Assert.assertEquals(2, Comparison.checkByteArrays("bytes", new byte[] { 1, 2, 3, -1 }, new byte[] { 1, 5, 3, 127 }));
	}
}
