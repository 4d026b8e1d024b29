/*
 * Converts between double arrays and little-endian 8-byte groups, and maps a rounded double to a
 * byte shifted by 128.
 */
package ZenlaRia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Helper {

    //Type Converter
    public static double[] toDoubleArray(byte[] byteArray){

        int size = Double.SIZE / Byte.SIZE;
        // Integer division drops any trailing bytes that fall short of a full 8.
        double[] doubleArrayResult = new double[byteArray.length / size];

        for (int i = 0; i < doubleArrayResult.length; i++) {
            doubleArrayResult[i] = ByteBuffer.wrap(byteArray, i * size, size).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        }


        return doubleArrayResult;
    }

    public static byte[] toByteArray(double[] doubleArray){

        int times = Double.SIZE / Byte.SIZE;
        byte[] byteArrayResult = new byte[doubleArray.length * times];

        for(int i = 0; i < doubleArray.length; i++){
            ByteBuffer.wrap(byteArrayResult, i * times, times).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleArray[i]);
        }

        return byteArrayResult;
    }

    public static byte toByte(double inDouble){
        // Rounds, narrows to a byte, adds 128 and narrows again: 0 gives -128, and 10.4 gives 138,
        // stored as -118.
        return (byte) (128 + (byte) Math.round(inDouble));
    }

}
