package ZenlaRia;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * ZenlaRia.PDNAClientHashGenerator
 * 
 * Main class that is called to produce pre-hash object of a given image.
 * 
 */
public class PDNAClientHashGenerator {
	
	/**
	 * Generates PDNA Client Hash Result Object.
	 * 
	 * @param imageStream - Buffered Picture, input contains an image data.
	 * @return ZenlaRia.PDNAClientHashResult preHashObject.
	 * @throws IOException
	 */
	public static PDNAClientHashResult generatePreHash(BufferedImage imageStream) throws IOException {
		
		// Buffer and dimensions come from the same ImageManager, so they describe the same image.
		ImageManager imageManager = new ImageManager(imageStream);
		byte[] buffer = imageManager.extractBufferFromImage();
		int width = imageManager.getImageWidth();
		int height = imageManager.getImageHeight();
		PDNAClientHashResult preHashObject =  PreHash.calculateHash(buffer, width, height);
		// The result size is set to 24x24 whatever the input size; PreHash.calculateHash leaves
		// width and height unset.
		preHashObject.width = HashGenerator.BASE_PATCH_SIZE;
		preHashObject.height = HashGenerator.BASE_PATCH_SIZE;
		return preHashObject;
		
	}

	/**
	 * Generates prehash only from the given image buffer. Currently, assumes the image size is 224x224.
	 * TODO: Parse the conversion through Image Manager.
	 * 
	 * @param buffer - an array that contains the image data.
	 * @return ZenlaRia.PDNAClientHashResult preHashObject.
	 * @throws IOException
	 */
	public static PDNAClientHashResult generatePreHash(byte[] buffer) throws IOException {
		
		// TODO: Retrieve important data e.g. width & height from conversion.
		int width = 224;
		// Any buffer is read as a 224x224 image, whatever size it really holds.
		int height = 224;
		PDNAClientHashResult preHashObject =  PreHash.calculateHash(buffer, width, height);
		preHashObject.width = HashGenerator.BASE_PATCH_SIZE;
		preHashObject.height = HashGenerator.BASE_PATCH_SIZE;
		return preHashObject;
	}
}
