package Tests;

import ZenlaRia.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * InputFile.java
 * Various methods to retrieve data from .txt or .bin files.
 *
 */
public class InputFile {
	
	/**
	 * Parse string input from file.
	 * @param filePath path of the text file.
	 * @return String value representing file contents.
	 * @throws FileNotFoundException when a file is not found.
	 */
	public static String readTextFile(String filePath) throws FileNotFoundException {
		File input = new File(filePath);					
		BufferedReader br = new BufferedReader(new FileReader(input));
		//The appender is used to combine the lines.
		StringBuilder sb = new StringBuilder();               
		try (br) {
			String line = br.readLine();
			while(line != null){
				//Store the values.
				sb.append(line);
				line = br.readLine();
			}
		}
		catch(IOException e){
			// Read errors are printed, and whatever was read so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Reads comma separated values from a text file as bytes.
	 * 
	 * @param filePath path of the text file.
	 * @return array of the parsed values.
	 * @throws FileNotFoundException
	 */
	public static byte[] readTextFileAsBytes(String filePath) throws FileNotFoundException {
		String textData = readTextFile(filePath);
		// An empty file gives one empty token, and parsing it throws NumberFormatException.
		String[] sa = textData.split(",");
		byte[] byteArray = new byte[sa.length];
		for (int i = 0; i < sa.length; i++) {
			// Values outside -128..127 wrap, e.g. 200 becomes -56.
			byteArray[i] = (byte) Integer.parseInt(sa[i]);
		}
		return byteArray;
	}
	
	/**
	 * Reads comma separated values from a text file as doubles.
	 * 
	 * @param filePath path of the text file.
	 * @return array of the parsed values.
	 * @throws FileNotFoundException
	 */
	public static double[] readTextFileAsDoubles(String filePath) throws FileNotFoundException {
		String textData = readTextFile(filePath);
		String[] sa = textData.split(",");
		double[] doubleArray = new double[sa.length];
		for (int i = 0; i < sa.length; i++) {
			// Double.parseDouble ignores surrounding spaces, so "1, 2" parses here but not in the
			// int and byte readers.
			doubleArray[i] = Double.parseDouble(sa[i]);
		}
		return doubleArray;
	}
	
	/**
	 * Reads comma separated values from a text file as ints.
	 * 
	 * @param filePath path of the text file.
	 * @return array of the parsed values.
	 * @throws FileNotFoundException
	 */
	public static int[] readTextFileAsInts(String filePath) throws FileNotFoundException {
		String textData = readTextFile(filePath);
		String[] sa = textData.split(",");
		int[] intArray = new int[sa.length];
		for (int i = 0; i < sa.length; i++) {
			intArray[i] = Integer.parseInt(sa[i]);
		}
		return intArray;
	}
	
	/**
	 * Reads the whole content of a binary file.
	 * 
	 * @param binFilePath path of the binary file.
	 * @return byte[]. array of bytes.
	 */
	public static byte[]  getByteArray(String binFilePath)
	{
		 File binaryFile = new File(binFilePath);
		 //byte array initialized at this point to null.
		 byte[]  bytes = null;
		try {
			//Input stream created, needed to stream the input bytes in.
			FileInputStream fis = new FileInputStream(binaryFile);
			//gets the length of the file
			int size = (int) binaryFile.length();
			//now allows a byte array to have the correct size
			bytes = new byte[size];
			//used to load the file from the stream.
			fis.read(bytes);
			//Now the stream is closed
			fis.close();
				
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the file can't be opened or read.
		return bytes;
	}
	
	/**
	 * Used for retrieving doubles from a binary file.
	 * 
	 * @param binFilePath path of the binary file.
	 * @return array of doubles read from the file.
	 */
	public static double[]  getDoubleArray(String binFilePath) {
		byte[] bytes = getByteArray(binFilePath);
		double[] resultArray = Helper.toDoubleArray(bytes);
		return resultArray;
	}
}
