package ZenlaRia;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.IntStream;

public class ClientHashGenerator {
    public static int lowPassNoiseValue = 50; //low pass noise value
    public static int lowPassThreshold = 20;  // values with a magnitude below this threshold get low pass noise added


    /**
     * This generator is shared by every method and is unseeded. Assigning a seeded Random makes
     * the results repeatable.
     */
    public static Random rand = new Random();


    /**
     * @param inputData  input data that needs noise to be added
     *                   totalBins = number of bins for each dimension of the patch, for eg, 3
     * @param quadrantMatrix     quadrantMatrix which places each point in the patch to it's corresponding quadrant
     * @return a copy of inputData with zero sum noise added per bin, separately for negative and non-negative values
     */
    public static double[] addZeroSumNoise(double[] inputData, int totalBins, int imgWidth, int imgHeight, int[] quadrantMatrix) {
        double []dataWithNoise = new double[inputData.length];

        System.arraycopy(inputData, 0, dataWithNoise, 0, inputData.length);

        for (int rowBin = 0; rowBin < totalBins; rowBin++) {
            for (int colBin =0; colBin < totalBins; colBin++) {
                // Bins are numbered 1..totalBins². Indices whose quadrantMatrix value falls
                // outside that range keep their input value.
                int binNum = rowBin * totalBins + colBin + 1;
                int [] binIndexEntries = IntStream.range(0, quadrantMatrix.length).filter(idx -> quadrantMatrix[idx] == binNum).toArray();

                // variable for bin size
                int binSize = binIndexEntries.length;
                boolean [] isNegative = new boolean[binSize];
                int negativeValues = 0;
                double minPositiveValue = Double.MAX_VALUE;
                double minNegativeValue = -Double.MAX_VALUE;

                for (int entry = 0; entry < binSize; entry++) {
                    int index = binIndexEntries[entry];

                    if (dataWithNoise[index] < 0) {
                        isNegative[entry] = true;
                        negativeValues++;
                    } else {
                        isNegative[entry] = false;
                    }

                    if (isNegative[entry] && dataWithNoise[index] > minNegativeValue)
                        minNegativeValue = dataWithNoise[index];

                    if (!isNegative[entry] && dataWithNoise[index] < minPositiveValue)
                        minPositiveValue = dataWithNoise[index];
                }

                // Each sign group's noise sums to zero, so each group's total is unchanged. The
                // magnitude is half the group's value nearest zero, so no value changes sign. If a
                // bin holds a 0, the non-negative group gets no noise. An empty group leaves its
                // MAX_VALUE bound unused.
                double [] negativeSequence = createZeroSumNoiseSequence(negativeValues, minNegativeValue/2);
                double [] positiveSequence = createZeroSumNoiseSequence(binSize - negativeValues, minPositiveValue/2);

                int negIndex = 0;
                int posIndex = 0;

                for (int entry = 0; entry < binSize; entry++) {
                    int index = binIndexEntries[entry];
                    // The sequence lengths equal the group counts, so both cursors end exactly at
                    // their array's end.
                    dataWithNoise[index] += isNegative[entry] ? negativeSequence[negIndex++] : positiveSequence[posIndex++];
                }
            }
        }

        return dataWithNoise;
    }


    /**
     * Returns binSize values that sum to zero: the negated half sums to -noiseMagnitude and the
     * other half sums to +noiseMagnitude. For binSize 2 the result is [-noiseMagnitude,
     * +noiseMagnitude] in random order.
     */
    public static double[] createZeroSumNoiseSequence(int binSize, double noiseMagnitude) {
        if (binSize == 0) {
            return new double[0];
        } else if (binSize == 1) {
            return new double[]{0};
        }

        int totalRandNum = binSize - 2;

        double[] randArray = new double[totalRandNum];

        for (int i = 0; i < totalRandNum; i++) {
            double sign = 0;

            // The first two cut points get fixed signs. From binSize 4 upward, each half therefore
            // has at least one random cut besides the ends.
            if (i < 2) {
                sign = 1-2*i;
            } else {
                sign = rand.nextDouble() > .5 ? -1 : 1;
            }

            randArray[i] = rand.nextDouble() * sign;
        }

        double negNum[] = Arrays.stream(randArray).filter(x -> x < 0).toArray();
        double posNum[] = Arrays.stream(randArray).filter(x -> x >= 0).toArray();

        double[] negNoise = getZeroSumValues(negNum, noiseMagnitude);

        for (int i = 0; i < negNoise.length; i++) {
            negNoise[i] = negNoise[i] * -1;
        }

        double[] posNoise = getZeroSumValues(posNum, noiseMagnitude);

        // With k negative and m non-negative draws, the two halves have k+1 and m+1 values, for a
        // total of binSize.
        double [] noise = new double[negNoise.length + posNoise.length];

        System.arraycopy(negNoise, 0, noise, 0, negNoise.length);
        System.arraycopy(posNoise, 0, noise, negNoise.length, posNoise.length);

        int [] scrambledSequence = createScrambledSequence(binSize);

        // The keys are a permutation of 0..binSize-1, so no TreeMap entry is overwritten and every
        // value is kept.
        noise = scrambleArray(scrambledSequence, noise );
        return noise;
    }

    /**
     * Each returned value is a gap between neighbouring sorted points in [0,1] with 0 and 1 added,
     * so the results always sum to exactly magnitude. For example, data [0.3] with magnitude 2
     * sorts to [0, 0.3, 1] and yields [0.6, 1.4].
     */
    public static double[] getZeroSumValues(double[] data, double magnitude) {
        double values[] = new double[data.length + 2];

        System.arraycopy(data, 0, values, 0, data.length);

        values[values.length - 1] = 0;
        values[values.length - 2] = 1;


        for (int i = 0; i < values.length; i++) {
            values[i] = Math.abs(values[i]);
        }

        Arrays.sort(values);


        double[] finalValues = new double[data.length + 1];
        // gaps between consecutive sorted values, scaled by magnitude
        for (int i = 0; i < finalValues.length; i++) {
            finalValues[i] = (values[i+1] - values[i]) * magnitude;

        }

        return finalValues;



    }





    /**
     * @param totalItems the number of sequential numbers (starting at 0) that will be randomly mixed and an scrambled array returned
     * @return the number of sequential numbers starting from 0 (to preserve the actual content of the array) to a point upto totalItems in random order
     */
    public static int[] createScrambledSequence(int totalItems) {
        int[] numbers = new int[totalItems];

        for (int i = 0; i < totalItems; i++) {
            numbers[i] = i;
        }

        // inplace algorithm to shuffle an array
        for (int i = 0; i < numbers.length; i++) {
            // nextInt(i + 1) can return i itself, which keeps every ordering equally likely. A
            // totalItems of 0 gives an empty array.
            int index = rand.nextInt(i + 1);
            // Simple swap
            int tempVal = numbers[index];
            numbers[index] = numbers[i];
            numbers[i] = tempVal;
        }

        return numbers;
    }


    /**
     *
     * @param data the input data array in the algorithm, it is not modified
     * @param totalBins the number of bins to be used
     * @param quadrantMatrix the bins and their contents
     * @return result the resulting noisy copy of data is in result.derivative, along with the statistics of the P channel in result.noiseP, and N channel in result.noiseN
     */
    public static NoiseResult addNoise(double [] data, int totalBins, int[] quadrantMatrix) {
        double [] dataWithNoise = new double[data.length];

        System.arraycopy(data, 0, dataWithNoise, 0, data.length);

        // Both arrays are indexed by bin number minus one.
        double [] noisePos = new double[totalBins * totalBins];
        double [] noiseNeg = new double[totalBins * totalBins];

        for (int rowBin = 0; rowBin < totalBins; rowBin++) {
            for (int colBin = 0; colBin < totalBins; colBin++) {
                int binNumber = rowBin * totalBins + colBin + 1;
                int [] binIndexEntries = IntStream.range(0, quadrantMatrix.length).filter(idx -> quadrantMatrix[idx] == binNumber).toArray();

                int binSize = binIndexEntries.length;

                for (int i = 0; i < binSize; i++) {
                    // entry of the actual binNumber
                    int index = binIndexEntries[i];

                    int sign;

                    // A value of exactly zero takes a random sign. That sign also picks the
                    // channel it is counted in.
                    if (data[index] < 0)
                        sign = -1;
                    else if (data[index] > 0)
                        sign = 1;
                    else
                        sign = (rand.nextDouble() > 0.5) ? -1 : 1;

                    double noiseValue;

                    // Check Threshold value
                    if (Math.abs(data[index]) < lowPassThreshold) {
                        // If within the threshold add or subtract the noise value based on the sign
                        noiseValue = rand.nextDouble() * lowPassNoiseValue * sign;
                    } else {
                        // If not we can shave-off a percentage of the current value
                        noiseValue = rand.nextDouble() * Math.abs(data[index]) * 0.99 * -sign;
                    }

                    dataWithNoise[index] += noiseValue;

                    // Each channel accumulates the change in magnitude. For example, -5 moving to
                    // -8 adds 3 to noiseN, and 100 moving to 60 adds -40 to noiseP.
                    if (Math.abs(data[index]) < 1e-07) {
                        if (sign == -1) {
                            noiseNeg[binNumber-1] -= noiseValue;
                        } else {
                            noisePos[binNumber-1] += noiseValue;
                        }
                    } else if (data[index] < 0) {
                        noiseNeg[binNumber-1] -= noiseValue;
                    } else {
                        noisePos[binNumber-1] += noiseValue;
                    }

                }
            }
        }

        // Prepare the output
        NoiseResult result = new NoiseResult();
        result.noiseP = noisePos;
        result.noiseN = noiseNeg;
        result.derivative = dataWithNoise;
        return result;
    }


    /**
     * Shuffles the entries within each bin, applying the same shuffle to every row of the patch.
     *
     * @param inImgPatch the incoming 2D patch
     * @param quadrantMatrix the matrix that holds quadrant numbers
     * @param totalBins total number of bins
     * @param width Width of patch
     * @param height Height of patch
     * @return permutedPatch a 2D double array the same size as the inImgPatch
     */
    public static double [][] permute(double [][] inImgPatch, int[] quadrantMatrix, int totalBins, int width, int height) {
        double [][] permutedPatch = new double[inImgPatch.length][];

        for (int i = 0; i <  inImgPatch.length; i++) {
            permutedPatch[i] = new double[inImgPatch[i].length];
        }

        for (int rowBin = 0; rowBin < totalBins; rowBin++) {
            for (int colBin = 0; colBin < totalBins; colBin++) {
                int binNumber = rowBin * totalBins + colBin + 1;
                int []binIndexEntries = IntStream.range(0, quadrantMatrix.length).filter(idx -> quadrantMatrix[idx] == binNumber).toArray();

                int binSize = binIndexEntries.length;
                int []sequence = createScrambledSequence(binSize);

                for (int entry = 0; entry < binSize; entry++) {
                    int toLocation = binIndexEntries[entry];
                    int fromLocation = binIndexEntries[sequence[entry]];

                    // The same permutation is applied to every row, so the rows stay aligned
                    // column by column. Columns outside every bin stay 0.
                    for (int j = 0; j < inImgPatch.length; j++) {
                        permutedPatch[j][toLocation] = inImgPatch[j][fromLocation];
                    }
                }


            }
        }

        return permutedPatch;
    }

    /**
     * @param inImgPatch the 2D input array
     * @return clientHash a copy of the input array with the same dimensions
     */
    public static double [][] generateClientHash(double [][]inImgPatch) {
        // create the output jagged array with exactly the same dimension

        double [][] clientHash = new double[inImgPatch.length][];

        for (int i = 0; i < inImgPatch.length; i++) {
            clientHash[i] = new double[inImgPatch[i].length];

            // Values are copied element by element, so changing clientHash never changes
            // inImgPatch.
            for (int j = 0; j < clientHash[i].length; j++) {
                clientHash[i][j] = inImgPatch[i][j];
            }
        }

        return clientHash;

    }

    /**
     *
     * @param keys Array that sets the keys for the value array
     * @param values Array of data
     * @return valuesSorted A scrambled array
     */
    public static double [] scrambleArray(int[] keys, double[] values) {
        // Output position k takes the value whose key is k. Duplicate keys would keep only the
        // last value and leave trailing zeros.
        TreeMap<Integer, Double> map = new TreeMap<Integer, Double>();

        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }

        double []valuesSorted = new double[values.length];

        int i = 0;
        for ( Map.Entry<Integer, Double> entry : map.entrySet() ) {
            valuesSorted[i] = entry.getValue();
            i++;
        }

        return valuesSorted;

    }

}
