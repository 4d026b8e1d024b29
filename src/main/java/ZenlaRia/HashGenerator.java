/*
 * Turns a packed 3-byte-per-pixel image into a 144-byte gradient descriptor. grayScale builds a
 * summed-area table of mean channel intensity, and downSampleImage reads it through box sums at
 * three widths into a 26 by 26 patch. computeHistogram bins the patch's central differences into 6
 * by 6 cells of four direction bins, normalize scales the 144 entries to unit length with
 * clamping, and createFinalHash quantizes them. A Histogram carries the layout, scratch arrays and
 * clamp value between steps, so normalize must run on it before createFinalHash. The remaining
 * methods repeat the cell weighting to expose per-pixel cell numbers and weighted derivatives.
 */
package ZenlaRia;

public class HashGenerator {

    /**
     * Descriptor length is NUM_BINS * NUM_BINS cells times QUAD_SIZE direction bins: 6 * 6 * 4 =
     * 144.
     */
    public static final int HASH_SIZE = 144;
    /**
     * QUAD_SIZE serves both as the side of a cell in pixels and as the number of direction bins
     * per cell.
     */
    public static final int QUAD_SIZE = 4;
    public static final int NUM_BINS = 6;
    /**
     * BASE_PATCH_SIZE is the 24-pixel area whose gradients are binned, 6 cells of 4 pixels.
     * PATCH_SIZE adds a one-pixel border on each side so central differences at the edge pixels
     * stay inside the 26 by 26 patch.
     */
    public static final int BASE_PATCH_SIZE = 24;
    public static final int PATCH_SIZE = 26;

    //Builds the integral image (summed-area table) of the grayscale intensities
    public static double[] grayScale(byte[] byteBuffer, int imgWidth, int imgHeight) {

        //Initialize Output Image
        double[] outputDouble = new double[imgWidth * imgHeight];

        // index walks the input three bytes per pixel, row by row, so byteBuffer needs at least 3
        // * imgWidth * imgHeight bytes.
        int index = 0;

        // Each pixel's intensity is the mean of its three bytes, read as unsigned 0 to 255 values
        // through & 0xff, so no sum goes negative.
        double intensity;

        //Calculate cumulative grayscale
        if (imgWidth >= 50 && imgHeight >= 50) {

            //Average of RGB for grayscale
            intensity = byteBuffer[index] & 0xff;
            index++;
            intensity += (byteBuffer[index] & 0xff);
            index++;
            intensity += (byteBuffer[index] & 0xff);
            index++;

            intensity /= 3;

            // The corner entry has no predecessors, and the first row and first column each add
            // only the single neighbour they have.
            outputDouble[0] = intensity;

            int col;

            for (col = 1; col < imgWidth; col++) {
                    intensity = byteBuffer[index] & 0xff;
                    index++;
                    intensity += (byteBuffer[index] & 0xff);
                    index++;
                    intensity += (byteBuffer[index] & 0xff);
                    index++;

                    intensity /= 3;

                    outputDouble[col] = (intensity + outputDouble[col - 1]);
            }

            for (int row = 1; row < imgHeight; row++) {

                intensity = byteBuffer[index] & 0xff;
                index++;
                intensity += (byteBuffer[index] & 0xff);
                index++;
                intensity += (byteBuffer[index] & 0xff);
                index++;

                intensity /= 3;

                outputDouble[row * imgWidth] = (intensity + outputDouble[(row - 1) * imgWidth]);

                for (col = 1; col < imgWidth; col++) {

                    intensity = byteBuffer[index] & 0xff;
                    index++;
                    intensity += (byteBuffer[index] & 0xff);
                    index++;
                    intensity += (byteBuffer[index] & 0xff);
                    index++;

                    intensity /= 3;

                    // Inclusion-exclusion: the sum above plus the sum to the left, minus the
                    // overlap counted twice. For intensities 1,2 over 3,4 the table becomes 1,3
                    // over 4,10, and the last entry is the whole image's total.
                    outputDouble[row * imgWidth + col] =
                            (intensity + outputDouble[(row - 1) * imgWidth + col]
                                    + outputDouble[row * imgWidth + col - 1]
                                    - outputDouble[(row - 1) * imgWidth + col - 1]);

                }
            }
        } else {
            // Images under 50 pixels on either side yield null instead of a table, so callers must
            // check the result.
            System.out.println("Image too small...");
            return null;
        }
        return outputDouble;
    }

    /**
     * Samples the integral image of an imgWidth by imgHeight image on a 26 by 26 grid. Each sample
     * is a weighted blend of three box sums centred on the same point. inImg must be a summed-area
     * table such as grayScale builds, since each box value is formed from four of its corners.
     */
    public static double[] downSampleImage(double[] inImg, int imgWidth, int imgHeight) {

        //Initialize variables
        double boxAvg;
        double x0;
        double y0;
        double scalar;
        double sigma0, sigma1, sigma2;
        // Each axis is split into BASE_PATCH_SIZE + 4 = 28 steps, so for a 280-pixel width a step
        // is 10 pixels.
        double patchSampleDistHorizontal = (double) imgWidth / (BASE_PATCH_SIZE + 4);
        double patchSampleDistVertical = (double) imgHeight / (BASE_PATCH_SIZE + 4);

        //Initialize box that holds scaling points and multipliers
        double[][][] box = new double[3][][];
        for (int boxi = 0; boxi < box.length; boxi++) {
            box[boxi] = new double[4][];
            for (int boxj = 0; boxj < box[boxi].length; boxj++) {
                box[boxi][boxj] = new double[2];
            }
        }

        double[][] mulBox = new double[3][];
        for (int boxi = 0; boxi < mulBox.length; boxi++) {
            mulBox[boxi] = new double[4];
        }

        double[] outputImageDouble = new double[PATCH_SIZE * PATCH_SIZE];

        // Box widths are step * sigma, so with a 10-pixel step the three boxes are 4, 8 and 16
        // pixels wide.
        sigma0 = 0.4;
        sigma1 = 0.8;
        sigma2 = 1.6;

        //Generate 3 scaling setting for scale space
        for (int i = 0; i < 3; i++) {
            double sigma = 0, scale = 0;

            // Level weights are differences of exp(-sigma^2 / 2) between consecutive sigmas, about
            // 0.197, 0.448 and 0.278. They telescope to exp(-0.08), about 0.923.
            if (i == 0) {
                sigma = sigma0;
                scale = Math.exp(-(sigma0 * sigma0) / 2.0) - Math.exp(-(sigma1 * sigma1) / 2.0);
            }

            if (i == 1) {
                sigma = sigma1;
                scale = Math.exp(-(sigma1 * sigma1) / 2.0) - Math.exp(-(sigma2 * sigma2) / 2.0);
            }

            if (i == 2) {
                sigma = sigma2;
                scale = Math.exp(-(sigma2 * sigma2) / 2.0);
            }

            //Find all four points to scale image in the given scale space
            int j = 0;
            // Corners come in the order top-left, top-right, bottom-left, bottom-right, each
            // offset by half the box width from the centre.
            for (int row = -1; row <= 1; row += 2) {
                for (int col = -1; col <= 1; col += 2) {
                    box[i][j][0] = col * patchSampleDistHorizontal * sigma / 2.0;
                    box[i][j][1] = row * patchSampleDistVertical * sigma / 2.0;
                    mulBox[i][j] = scale;
                    j++;
                }
            }

            //Reconfigure the indexes to match source image point for easy calculation
            box[i][0][0] -= 1;
            // Moving the left and top edges back by one pixel makes the corner lookups include the
            // box's first row and column, because a summed-area table entry is inclusive.
            box[i][0][1] -= 1;
            box[i][1][1] -= 1;
            box[i][2][0] -= 1;
            // The signs +, -, -, + give bottom-right minus top-right minus bottom-left plus
            // top-left, the box sum from four table corners, scaled by the level weight.
            mulBox[i][1] = -mulBox[i][1];
            mulBox[i][2] = -mulBox[i][2];
        }

        //Calculate scale
        scalar = patchSampleDistHorizontal * patchSampleDistVertical * sigma0 * sigma0 * mulBox[0][0]
                + patchSampleDistHorizontal * patchSampleDistVertical * sigma1 * sigma1 * mulBox[1][0]
                + patchSampleDistHorizontal * patchSampleDistVertical * sigma2 * sigma2 * mulBox[2][0];

        //Scale image
        for (int row = 0; row < PATCH_SIZE; row++) { //26
            for (int col = 0; col < PATCH_SIZE; col++) { //26
                // Sample centres run from 1.5 to 26.5 steps, so with a 10-pixel step the first
                // centre is at pixel 15.
                x0 = (col + 1.5) * patchSampleDistHorizontal;
                y0 = (row + 1.5) * patchSampleDistVertical;

                outputImageDouble[row * PATCH_SIZE + col] = 0;

                for (int i = 0; i < 3; i++) {
                    boxAvg = 0;

                    for (int j = 0; j < 4; j++) {
                        double x1 = x0 + box[i][j][0];
                        double y1 = y0 + box[i][j][1];

                        // Clamping to width - 2 and height - 2 keeps the +1 neighbour of the
                        // bilinear read inside the table. Corners falling off the image take
                        // border values.
                        double x1in = Math.min((imgWidth - 2), Math.max(0, x1));
                        double y1in = Math.min((imgHeight - 2), Math.max(0, y1));

                        int xBi = (int) x1in;
                        int yBi = (int) y1in;
                        double xDes = x1in - xBi;
                        double yDes = y1in - yBi;

                        double val = 0;
                        // Bilinear interpolation of the table at the fractional corner position,
                        // weighting the four surrounding entries by their distance.
                        val += (1 - xDes) * (1 - yDes) * inImg[yBi * imgWidth + xBi];
                        val += (1 - xDes) * (yDes) * inImg[(yBi + 1) * imgWidth + xBi];
                        val += (xDes) * (1 - yDes) * inImg[yBi * imgWidth + xBi + 1];
                        val += (xDes) * (yDes) * inImg[(yBi + 1) * imgWidth + (xBi + 1)];

                        boxAvg += val * mulBox[i][j];
                    }
                    outputImageDouble[row * PATCH_SIZE + col] += boxAvg;
                }
                // scalar, computed before this loop, is the weight-times-area total of the three
                // boxes (step squared times sigma squared times weight). Dividing by it turns the
                // summed box sums into roughly a weighted mean intensity rather than a pixel
                // total.
                outputImageDouble[row * PATCH_SIZE + col] /= scalar;
            }
        }
        return outputImageDouble;
    }

    /**
     * Returns, for a 0-based pixel (row, col) of the 24 by 24 area, the 1-based numbers of up to
     * four cells it shares weight with; 0 marks a neighbour outside the 6 by 6 grid. Slots are
     * ordered (rowb, colb), (rowb, colb + 1), (rowb + 1, colb), (rowb + 1, colb + 1), matching
     * computeHistogram's four branches.
     */
    public static int[] getQuadrantPosition(int row, int col) {
        int rowb;
        int colb;
        double row1 = row + 1;
        double col1 = col + 1;

        double rowf = row1 - 2.5;
        double colf = col1 - 2.5;
        rowf = rowf / QUAD_SIZE;
        colf = colf / QUAD_SIZE;
        // The cell coordinate is (pixel + 1 - 2.5) / 4, floored. Pixel 0 gives -0.375 and cell -1,
        // and pixel 23 gives 5.375 and cell 5; in those edge cases the out-of-grid neighbours are
        // dropped.
        rowb = (int) Math.floor(rowf);
        colb = (int) Math.floor(colf);

        double histIndex = 0.0;
        double offsetFeatures = QUAD_SIZE;
        double offsetBlock = NUM_BINS * offsetFeatures;

        int[] pos = new int[4];
        int storeIndex;

        if (rowb >= 0 && colb >= 0) {
            histIndex = rowb * offsetBlock + colb * offsetFeatures;
            // histIndex / QUAD_SIZE + 1 reduces to rowb * 6 + colb + 1, a cell number from 1 to
            // 36. For pixel (0, 0) only slot 3 is filled, with 1.
            storeIndex = (int) (histIndex / QUAD_SIZE) + 1;
            pos[0] = storeIndex;
        }
        if (rowb >= 0 && colb < NUM_BINS - 1) {
            histIndex = rowb * offsetBlock + (colb + 1) * offsetFeatures;
            storeIndex = (int) (histIndex / QUAD_SIZE) + 1;
            pos[1] = storeIndex;
        }
        if (rowb < NUM_BINS - 1 && colb >= 0) {
            histIndex = (rowb + 1) * offsetBlock + colb * offsetFeatures;
            storeIndex = (int) (histIndex / QUAD_SIZE) + 1;
            pos[2] = storeIndex;
        }

        if (rowb < NUM_BINS - 1 && colb < NUM_BINS - 1) {
            histIndex = (rowb + 1) * offsetBlock + (colb + 1) * offsetFeatures;
            storeIndex = (int) (histIndex / QUAD_SIZE) + 1;
            pos[3] = storeIndex;
        }
        return pos;
    }

    /**
     * Tabulates getQuadrantPosition for every pixel of the 24 by 24 area: entry [k][row * 24 +
     * col] is the cell number in slot k, or 0.
     */
    public static int[][] generateQuadrantMatrix() {
        int[][] quadMatrix = new int[4][];
        for (int i = 0; i < 4; i++) {
            quadMatrix[i] = new int[BASE_PATCH_SIZE * BASE_PATCH_SIZE];
        }

        for (int i = 0; i < BASE_PATCH_SIZE; i++) {
            for (int j = 0; j < BASE_PATCH_SIZE; j++) {
                int[] quadPosRes = getQuadrantPosition(i, j);

                for (int k = 0; k < 4; k++) {
                    quadMatrix[k][i * BASE_PATCH_SIZE + j] = quadPosRes[k];
                }
            }
        }
        return quadMatrix;
    }

    /**
     * Scales the 144 histogram entries to unit Euclidean length and caps any entry reaching 0.25
     * at 0.25, then repeats. It stops once a pass caps nothing or after 10 passes, the last of
     * which only rescales. It changes cHistogram.histogram in place, returns that same array and
     * records the cap in cHistogram.maxThreshold for createFinalHash.
     */
    public static double[] normalize(Histogram cHistogram) {

        int offsetBlock = cHistogram.offsetBlock;
        int offsetFeatures = cHistogram.offsetFeatures;
        int featureOrientation = cHistogram.featureOrientation;
        double[] histogram = cHistogram.histogram;

        int iteration = 0;
        int histIndex = 0;
        boolean found = true;
        double maxThreshold = 0.25;

        while (iteration < 10 && found) {
            iteration++;
            // Starting at 1e-8 keeps the square root and the divisions defined when every entry is
            // zero.
            double denominator = 1.0e-8;
            for (int rowb = 0; rowb < NUM_BINS; rowb++) {
                for (int colb = 0; colb < NUM_BINS; colb++) {
                    for (int i = 0; i < featureOrientation; i++) {
                        histIndex = rowb * offsetBlock + colb * offsetFeatures + i;
                        denominator += histogram[histIndex] * histogram[histIndex];
                    }
                }
            }

            if (denominator <= 0) {
                return null;
            }

            denominator = Math.sqrt(denominator);
            found = false;

            for (int rowb = 0; rowb < NUM_BINS; rowb++) {
                for (int colb = 0; colb < NUM_BINS; colb++) {
                    for (int i = 0; i < featureOrientation; i++) {

                        histIndex = rowb * offsetBlock + colb * offsetFeatures + i;
                        histogram[histIndex] = histogram[histIndex] / denominator;

                        // A capped entry sets found, so the vector, which is no longer unit
                        // length, is renormalized on the next pass. The iteration < 10 test leaves
                        // the tenth pass uncapped.
                        if ((histogram[histIndex] >= maxThreshold) && (iteration < 10)) {
                            histogram[histIndex] = maxThreshold;
                            found = true;
                        }
                    }
                }
            }
        }

        cHistogram.maxThreshold = maxThreshold;

        return histogram;
    }

    /**
     * Fills cHistogram.histogram with the gradient energy of the 24 by 24 interior of a 26 by 26
     * patch. Each pixel's horizontal and vertical central differences are split into positive and
     * negative parts, which are the four direction bins of a cell, and spread bilinearly over up
     * to four neighbouring cells. It also adds the spread magnitudes into cHistogram.dx and dy and
     * overwrites del and histId per pixel. It returns the histogram array it filled.
     */
    public static double[] computeHistogram(double[] inImgPatch, Histogram cHistogram) {

        double[] histogram = cHistogram.histogram;
        double[] dx = cHistogram.dx;
        double[] dy = cHistogram.dy;
        double[] del = cHistogram.del;
        int[] histId = cHistogram.histId;
        int histIndex = 0;
        int offsetBlock = cHistogram.offsetBlock;
        int offsetFeatures = cHistogram.offsetFeatures;

        // Only the histogram is cleared here; dx and dy below are accumulated with +=.
        for (int histInitId = 0; histInitId < HASH_SIZE; histInitId++) {
            histogram[histInitId] = 0;
        }

        for (int rowBin = 0; rowBin < NUM_BINS; rowBin++) {
            for (int colBin = 0; colBin < NUM_BINS; colBin++) {

                for (int rowd = 0; rowd < QUAD_SIZE; rowd++) {
                    for (int cold = 0; cold < QUAD_SIZE; cold++) {

                        // row and col are 1-based in the patch, 1 to 24, so their -1 and +1
                        // neighbours stay within the 26-wide patch.
                        int row = rowBin * QUAD_SIZE + rowd + 1;
                        int col = colBin * QUAD_SIZE + cold + 1;

                        // Differences are left minus right and above minus below, so brightness
                        // rising to the right gives a negative diffCol.
                        double diffCol = inImgPatch[row * (PATCH_SIZE) + col - 1];
                        diffCol -= inImgPatch[row * (PATCH_SIZE) + col + 1];

                        double diffRow = inImgPatch[(row - 1) * (PATCH_SIZE) + col];
                        diffRow -= inImgPatch[(row + 1) * (PATCH_SIZE) + col];

                        double rect0, rect1, rect2, rect3;
                        // rect0 holds a positive horizontal difference and rect1 the magnitude of
                        // a negative one; rect2 and rect3 do the same for vertical. Each pixel
                        // fills at most one of each pair.
                        if (diffCol > 0) {
                            rect0 = diffCol;
                            rect1 = 0;
                        } else {
                            rect0 = 0;
                            rect1 = -diffCol;
                        }

                        if (diffRow > 0) {
                            rect2 = diffRow;
                            rect3 = 0;
                        } else {
                            rect2 = 0;
                            rect3 = -diffRow;
                        }

                        // The cell coordinate is (pos - 2.5) / 4. For row 5 it is 0.625, so cell 0
                        // gets weight 0.375 and cell 1 gets 0.625. Rows 1 and 2 give cell -1,
                        // whose share is dropped, so only cell 0 receives weight, 0.625 or 0.875.
                        double rowf = row - 2.5;
                        double colf = col - 2.5;
                        rowf = rowf / QUAD_SIZE;
                        colf = colf / QUAD_SIZE;
                        int rb = (int) Math.floor(rowf);
                        int cb = (int) Math.floor(colf);
                        double rowD2 = rowf - rb;
                        double colD2 = colf - cb;
                        double dDel = 0;

                        // histIndex = cell row * 24 + cell column * 4 points at the cell's first
                        // direction bin, and the +0 to +3 offsets are the four directions.
                        if (rb >= 0 && cb >= 0) {
                            dDel = (1.0 - rowD2) * (1.0 - colD2);
                            histIndex = rb * offsetBlock + cb * offsetFeatures;
                            histogram[histIndex + 0] += rect0 * dDel;
                            histogram[histIndex + 1] += rect1 * dDel;
                            histogram[histIndex + 2] += rect2 * dDel;
                            histogram[histIndex + 3] += rect3 * dDel;
                            // dx and dy collect the weighted horizontal and vertical magnitudes
                            // per pixel, indexed from 0 on the 24 by 24 grid.
                            dx[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect0 * dDel + rect1 * dDel;
                            dy[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect2 * dDel + rect3 * dDel;
                        }

                        if (rb >= 0 && cb < (NUM_BINS - 1)) {
                            dDel = (1.0 - rowD2) * (colD2);
                            histIndex = rb * offsetBlock + (cb + 1) * offsetFeatures;
                            histogram[histIndex + 0] += rect0 * dDel;
                            histogram[histIndex + 1] += rect1 * dDel;
                            histogram[histIndex + 2] += rect2 * dDel;
                            histogram[histIndex + 3] += rect3 * dDel;
                            dx[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect0 * dDel + rect1 * dDel;
                            dy[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect2 * dDel + rect3 * dDel;
                        }

                        if (rb < (NUM_BINS - 1) && cb >= 0) {
                            dDel = (rowD2) * (1.0 - colD2);
                            histIndex = (rb + 1) * offsetBlock + cb * offsetFeatures;
                            histogram[histIndex + 0] += rect0 * dDel;
                            histogram[histIndex + 1] += rect1 * dDel;
                            histogram[histIndex + 2] += rect2 * dDel;
                            histogram[histIndex + 3] += rect3 * dDel;
                            dx[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect0 * dDel + rect1 * dDel;
                            dy[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect2 * dDel + rect3 * dDel;
                        }

                        if (rb < (NUM_BINS - 1) && cb < (NUM_BINS - 1)) {
                            dDel = rowD2 * colD2;
                            histIndex = (rb + 1) * offsetBlock + (cb + 1) * offsetFeatures;
                            histogram[histIndex + 0] += rect0 * dDel;
                            histogram[histIndex + 1] += rect1 * dDel;
                            histogram[histIndex + 2] += rect2 * dDel;
                            histogram[histIndex + 3] += rect3 * dDel;
                            dx[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect0 * dDel + rect1 * dDel;
                            dy[(row - 1) * BASE_PATCH_SIZE + col - 1] += rect2 * dDel + rect3 * dDel;
                        }

                        // del and histId keep the weight and base index of the last of the four
                        // branches that ran for this pixel.
                        del[(row - 1) * BASE_PATCH_SIZE + col - 1] = dDel;
                        histId[(row - 1) * BASE_PATCH_SIZE + col - 1] = histIndex;

                    }
                }
            }
        }

        return histogram;
    }

    /**
     * Recomputes the same central differences as computeHistogram and splits each pixel's raw dx
     * and dy into four copies, one per neighbouring cell slot, each multiplied by that slot's
     * bilinear weight. A slot with no neighbour keeps 0. Returns them with the 24 by 24 size; the
     * unweighted dxI and dyI are not returned.
     */
    public static ImageDerivative generateImageDerivatives(double[] inImgPatch){

        ImageDerivative cImgDerivative;

        int dWidth = BASE_PATCH_SIZE;
        int dHeight = BASE_PATCH_SIZE;
        double[][] dx = new double[4][];
        double[][] dy = new double[4][];
        for (int i = 0; i < 4; i++) {
            dx[i] = new double[dWidth * dHeight];
            dy[i] = new double[dWidth * dHeight];
        }

        double[] dxI = new double[dWidth * dHeight];
        double[] dyI = new double[dWidth * dHeight];

        for (int rowBin = 0; rowBin < NUM_BINS; rowBin++) {
            for (int colBin = 0; colBin < NUM_BINS; colBin++) {

                for (int rowd1 = 0; rowd1 < QUAD_SIZE; rowd1++) {
                    for (int cold1 = 0; cold1 < QUAD_SIZE; cold1++) {

                        int row = rowBin * QUAD_SIZE + rowd1 + 1;
                        int col = colBin * QUAD_SIZE + cold1 + 1;

                        double diffCol = (inImgPatch[row * (PATCH_SIZE) + col - 1]) - (inImgPatch[row * (PATCH_SIZE) + col + 1]);
                        double diffRow = (inImgPatch[(row - 1) * (PATCH_SIZE) + col]) - (inImgPatch[(row + 1) * (PATCH_SIZE) + col]);

                        dxI[(row - 1) * BASE_PATCH_SIZE + col - 1] = diffCol;
                        dyI[(row - 1) * BASE_PATCH_SIZE + col - 1] = diffRow;

                        double rowf = row - 2.5;
                        double colf = col - 2.5;
                        rowf = rowf / QUAD_SIZE;
                        colf = colf / QUAD_SIZE;
                        int rowb = (int) Math.floor(rowf);
                        int colb = (int) Math.floor(colf);
                        double rowd = rowf - rowb;
                        double cold = colf - colb;

                        double del = 0;

                        //Bilinear weighting over the four neighbouring bins
                        if (rowb >= 0 && colb >= 0) {
                            del = (1.0 - rowd) * (1.0 - cold);

                            // Slot k here matches slot k of getQuadrantPosition for the same
                            // pixel, shifted to 0-based, so imgDx[k] lines up with row k of
                            // generateQuadrantMatrix.
                            dx[0][(row - 1) * BASE_PATCH_SIZE + col - 1] = dxI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                            dy[0][(row - 1) * BASE_PATCH_SIZE + col - 1] = dyI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                        }

                        if (rowb >= 0 && colb < NUM_BINS - 1) {
                            del = (1.0 - rowd) * cold;

                            dx[1][(row - 1) * BASE_PATCH_SIZE + col - 1] = dxI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                            dy[1][(row - 1) * BASE_PATCH_SIZE + col - 1] = dyI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                        }

                        if (rowb < NUM_BINS - 1 && colb >= 0) {
                            del = rowd * (1.0 - cold);

                            dx[2][(row - 1) * BASE_PATCH_SIZE + col - 1] = dxI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                            dy[2][(row - 1) * BASE_PATCH_SIZE + col - 1] = dyI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                        }

                        if (rowb < NUM_BINS - 1 && colb < NUM_BINS - 1) {
                            del = rowd * cold;

                            dx[3][(row - 1) * BASE_PATCH_SIZE + col - 1] = dxI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                            dy[3][(row - 1) * BASE_PATCH_SIZE + col - 1] = dyI[(row - 1) * BASE_PATCH_SIZE + col - 1] * del;
                        }
                    }
                }
            }
        }

        cImgDerivative = new ImageDerivative();

        cImgDerivative.derivativeWidth = dWidth;
        cImgDerivative.derivativeHeight = dHeight;
        cImgDerivative.imgDx = dx;
        cImgDerivative.imgDy = dy;

        return cImgDerivative;
    }

    /**
     * Adds up dataWithNoise at each listed index, counting a repeated index each time. An empty
     * index list gives 0.0.
     */
    public static double calculateSum(double[] dataWithNoise, int[] binIndexEntries) {

        double data = 0.0;
        for (int i = 0; i < binIndexEntries.length; i++) {
            data += dataWithNoise[binIndexEntries[i]];
        }

        return data;
    }

    /**
     * Quantizes the normalized 144 entries into one byte each, in cell-row, cell-column, direction
     * order, the same order normalize visits them.
     */
    public static byte[] createFinalHash(double[] inNormalizedHisto, Histogram cHistogram) {

        int k = 0;
        int offsetBlock = cHistogram.offsetBlock;
        int offsetFeatures = cHistogram.offsetFeatures;
        int featureOrientation = cHistogram.featureOrientation;
        // normalize stores the threshold it clamped with, 0.25, in cHistogram.maxThreshold.
        double maxThreshold = cHistogram.maxThreshold;

        byte[] hashVal = new byte[HASH_SIZE];

        for (int rowBin = 0; rowBin < NUM_BINS; rowBin++) {
            for (int colBin = 0; colBin < NUM_BINS; colBin++) {
                for (int i = 0; i < featureOrientation; i++) {
                    // 256 * v / 0.25 is capped at 255 and narrowed to a byte, so values above 127
                    // wrap negative. For example, v = 0.1 gives 102, and v = 0.2 gives 204, stored
                    // as -52 and read back as 204 with & 0xff.
                    hashVal[k] = (byte) Math.min(255, (256 * inNormalizedHisto[rowBin * offsetBlock + colBin * offsetFeatures + i] / maxThreshold));
                    k++;
                }
            }
        }

        return hashVal;
    }

}
