package Tests;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Comparison.java
 * By using this class, compare results between 
 * C# and Java implementations.
 */
public class Comparison {
	
	/**
	 * Method for Byte arrays.
	 */
	public static int checkByteArrays(String testMessage, byte[] csharp, byte[] java) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		int cArraySize = csharp.length;
		int jArraySize = java.length;
		int count = 0;
		boolean diff;
			
		// Writes the message into the error log.
		sb.append("\n" + testMessage);
		// A size mismatch is noted, and only the indices both arrays hold are compared.
		if (cArraySize != jArraySize)
		{
			sb.append("\nError, Different Array sizes.");
		}
			
		for (int i = 0; i < Math.min(cArraySize, jArraySize); i++)
		{			
			// The returned count includes every unequal index, so 0 means identical contents.
			diff = csharp[i] != java[i];
			if(diff) {
				count++;
			}
					
			if (diff)
			{
				// Bytes are subtracted as signed values, e.g. -1 minus 127 gives -128.0.
				double difference = csharp[i] - java[i];
				sb.append("\nAt index: " + i + "\t\tDifference: " + difference + "\t\t\tCS: " + csharp[i] + "\t\tJava: " + java[i]);
			}
		}
		System.out.println(sb.toString());
		System.out.println(count);
		return count;
	}
	
	/**
	 * Method for int arrays.
	 */
	public static void checkIntArrays(String testMessage, int[] csharp, int[] java) throws IOException
	{
		StringBuilder sb = new StringBuilder();
			
		// Writes the message into the error log.
		sb.append(testMessage + "\n");
		int cArraySize = csharp.length;
		int jArraySize = java.length;
		boolean diff;
		if (cArraySize != jArraySize)
		{
			sb.append("Error, indifferent Array sizes.\n");
		}
			
		for (int i = 0; i < Math.min(cArraySize, jArraySize); i++)
		{			
			diff = csharp[i] != java[i];
			if(diff) {
				double difference = csharp[i] - java[i];
				// Any unequal pair of ints differs by at least 1, so every mismatch is logged.
				if((difference >= 1) || (difference <= -1)) {
					sb.append("There is a difference at index: " + i + "\n");
					sb.append("With the difference of: " + difference + "\n");
				}
			}
		}
		sb.append("End of comparison for " + testMessage + "\n");
		
		// Following prints write the error log to a text file for logging.
		// Any differences between the Java and C# implementations are saved there.
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File("C:\\Project\\TestImgs\\Result\\Comparison\\intComparison.txt")));
		bw.write(sb.toString());
		bw.flush();
		bw.close();
	}
		

	/**
	 * Method for double arrays.
	 */
	public static void checkDoubleArrays(String testMessage, double[] csharp, double[] java) throws IOException
	{
		StringBuilder sb = new StringBuilder();
			
		// Writes the message into the error log.
		sb.append(testMessage + "\n");
		int cArraySize = csharp.length;
		int jArraySize = java.length;
		boolean diff;
		if (cArraySize != jArraySize)
		{
			sb.append("Error, indifferent Array sizes.\n");
		}
			
		for (int i = 0; i < Math.min(cArraySize, jArraySize); i++)
		{			
			diff = csharp[i] != java[i];
			if(diff) {
				double difference = csharp[i] - java[i];
				// Differences under 1 in magnitude are dropped, e.g. 2.0 against 2.9 is not
				// reported. A NaN on either side gives a NaN difference, which fails both tests
				// and is not reported.
				if((difference >= 1) || (difference <= -1)) {
					sb.append("There is a difference at index: " + i + "\n");
					sb.append("With the difference of: " + difference + "\n");
				}
			}
		}
		sb.append("End of comparison for " + testMessage + "\n");
		
		// Following prints write the error log to a text file for logging.
		// Any differences between the Java and C# implementations are saved there.
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File("C:\\Project\\TestImgs\\Result\\Comparison\\downsampleComparison.txt")));
		bw.write(sb.toString());
		bw.flush();
		bw.close();
	}
}
