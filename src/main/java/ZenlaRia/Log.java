package ZenlaRia;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * ZenlaRia.Log File
 * 
 * Writes the given data array into .txt file in a readable format.
 */
public class Log {
	
	/**
	 * Holds whichever file was opened last; every overload reassigns it, so one Log instance can't
	 * keep two files open across calls.
	 */
	private PrintWriter writer;
	private String directory = ".\\TestOutputs\\text\\";
	
	/**
	 * Given 2D array of double values write them out into a .txt file 
	 * that is readable.
	 * 
	 * @param msg name of the string that is going to be saved to output file.
	 * @param data 2D array of doubles where each array is NxN size.
	 * @param width width of each double array.
	 * @param height height of each double array.
	 * @throws IOException
	 */
	public void logWriter(String msg, double[][] data, int width, int height) throws IOException {
		// The path is the directory plus msg plus ".txt", so an existing file of that name is
		// truncated and overwritten.
		String filename = directory + msg + ".txt";
		writer = new PrintWriter(filename, "UTF-8");
		// The nested calls replace the writer field, so keep this file's writer to close it
		PrintWriter headerWriter = writer;
		headerWriter.println();
		headerWriter.println(msg);
		int index = 0;
		for(double[] value : data) {
			// Each inner array goes to its own file named msg followed by its index, e.g. "dx0",
			// "dx1", with the same width and height.
			logWriter(msg + index++, value, width, height);
		}
		headerWriter.close();
	}
	
	/**
	 * Given 1D double array of values write them out into a .txt file
	 * that is readable. 
	 * 
	 * @param msg name of the string that is going to be saved to output file.
	 * @param data 1D array of doubles.
	 * @param width width of the double array.
	 * @param height height of the double array.
	 * @throws IOException
	 */
	public void logWriter(String msg, double[] data, int width, int height) throws IOException {
		String filename = directory + msg + ".txt";
		writer = new PrintWriter(filename, "UTF-8");
		writer.println();
		writer.println(msg);
		// Each row starts with a newline, so the file reads: blank line, name, then one
		// tab-separated line per row.
		for(int i = 0; i < height; i++) {
			writer.println();
			for(int j = 0; j < width; j++) {
				// Data is row-major: element (i, j) is at i*width+j, so data needs at least
				// width*height entries or this throws ArrayIndexOutOfBoundsException.
				writer.print(data[(i*width)+j] + "\t");
			}
		}
		writer.close();
	}
	
	/**
	 * Given 1D byte array of values write them out into a .txt file
	 * that is readable. 
	 * 
	 * @param msg name of the string that is going to be saved to output file.
	 * @param data 1D array of bytes.
	 * @param width width of the byte array.
	 * @param height height of the byte array.
	 * @throws IOException
	 */
	public void logWriter(String msg, byte[] data, int width, int height) throws IOException {
		String filename = directory + msg + ".txt";
		writer = new PrintWriter(filename, "UTF-8");
		writer.println();
		writer.println(msg);
		for(int i = 0; i < height; i++) {
			writer.println();
			for(int j = 0; j < width; j++) {
				writer.print(data[(i*width)+j] + "\t");
			}
		}
		writer.close();
	}
	
	/**
	 * Given 1D int array of values write them out into a .txt file
	 * that is readable. 
	 * 
	 * @param msg name of the string that is going to be saved to output file.
	 * @param data 1D array of ints.
	 * @param width width of the int array.
	 * @param height height of the int array.
	 * @throws IOException
	 */
	public void logWriter(String msg, int[] data, int width, int height) throws IOException {
		String filename = directory + msg + ".txt";
		writer = new PrintWriter(filename, "UTF-8");
		writer.println();
		writer.println(msg);
		for(int i = 0; i < height; i++) {
			writer.println();
			for(int j = 0; j < width; j++) {
				writer.print(data[(i*width)+j] + "\t");
			}
		}
		writer.close();
	}

}
