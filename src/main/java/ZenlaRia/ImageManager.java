/*
 * Wraps a BufferedImage and turns its byte raster into a copy in which every three bytes are
 * reversed.
 */
package ZenlaRia;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class ImageManager {

    public BufferedImage imageBuffer;
    public byte[] imageByte;

    public ImageManager(BufferedImage imageBuffer) {
        this.imageBuffer = imageBuffer;
    }

    public int getImageWidth() {
        return imageBuffer.getWidth();
    }

    public int getImageHeight() {
        return imageBuffer.getHeight();
    }

    public boolean hasAlpha() {

        if (imageBuffer.getAlphaRaster() != null) {
            return true;
        }

        return false;
    }

    // Read Pixel Data
    public byte[] extractBufferFromImage() {

        //Extract data
        this.imageByte = ((DataBufferByte) imageBuffer.getRaster().getDataBuffer()).getData();

        // The cast above needs a byte-backed raster. The raw array is kept in imageByte, and the
        // reversed copy is returned.
        return calculateBuffer(this.imageByte);
    }

    // Reverses the byte order of each 3-byte pixel
    public byte[] calculateBuffer(byte[] inByteBuffer) {

        //Initialize variables
        int index = 0;

        //Initialize output image buffer
        byte[] outputByteBuffer = new byte[inByteBuffer.length];

        //Fill image buffer
        for (int i = 0; i < outputByteBuffer.length; i++) {

            // Each pass writes input bytes i, i+1 and i+2 to outputs index+2, index+1 and index,
            // so 1,2,3 becomes 3,2,1. The loop's own i++ then moves on to the next triple.
            index += 2;
            outputByteBuffer[index] = inByteBuffer[i++];

            index--;
            outputByteBuffer[index] = inByteBuffer[i++];

            index--;
            outputByteBuffer[index] = inByteBuffer[i];

            index = i + 1;
        }

        return outputByteBuffer;
    }

}
