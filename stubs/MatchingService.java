// Stand-in for the matching service, which this project can't have: a small HTTPS server on
// localhost that rebuilds the 144-byte hash from a posted binary pre-hash with the project's own
// ZenlaRia.HashGenerator and looks it up among the known images of a list (stubs/known-images.txt,
// or the list named as the first argument). Started by stubs/run.sh; see README.md.

import ZenlaRia.HashGenerator;
import ZenlaRia.Helper;
import ZenlaRia.Histogram;
import ZenlaRia.ImageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MatchingService {

    static final int ROWS = 8;
    static final int BINS = HashGenerator.NUM_BINS * HashGenerator.NUM_BINS;
    static final int PATCH = HashGenerator.BASE_PATCH_SIZE * HashGenerator.BASE_PATCH_SIZE;
    static final int PRE_HASH_BYTES = (2 * ROWS * BINS + ROWS * PATCH) * Double.BYTES;
    // Summed squared byte differences: a rebuilt hash lies far under it, another image far over.
    static final long MATCH_DISTANCE = 100_000;

    static final Map<String, byte[]> known = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        String list = args.length > 0 ? args[0] : "stubs/known-images.txt";
        for (String line : Files.readAllLines(Path.of(list))) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                ImageManager image = new ImageManager(ImageIO.read(new File(parts[1])));
                double[] sumImage = HashGenerator.grayScale(image.extractBufferFromImage(), image.getImageWidth(), image.getImageHeight());
                Histogram histogram = new Histogram();
                HashGenerator.computeHistogram(HashGenerator.downSampleImage(sumImage, image.getImageWidth(), image.getImageHeight()), histogram);
                known.put(parts[0], finalHash(histogram));
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        // Made by stubs/run.sh with keytool.
        try (FileInputStream in = new FileInputStream("target/stub-keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", MatchingService::answer);
        server.start();
        System.out.println("Matching stand-in on https://localhost:8443/ with " + known.size() + " known images");
    }

    static byte[] finalHash(Histogram histogram) {
        HashGenerator.normalize(histogram);
        return HashGenerator.createFinalHash(histogram.histogram, histogram);
    }

    static void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String json;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || body.length != PRE_HASH_BYTES) {
            status = 400;
            json = reply(4000, "Expected a POST of a " + PRE_HASH_BYTES + "-byte binary pre-hash, got "
                    + exchange.getRequestMethod() + " of " + body.length + " bytes", null);
        } else {
            json = reply(3000, "OK", match(rebuildHash(Helper.toDoubleArray(body))));
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Takes the noise back out of each bin of the pre-hash: row 2k is dx and row 2k+1 dy of
     * quadrant k, whose entries of bin b go to features 0 and 1 (dx) or 2 and 3 (dy) of cell b-1.
     */
    static byte[] rebuildHash(double[] data) {
        int[][] quadrantMatrix = HashGenerator.generateQuadrantMatrix();
        Histogram histogram = new Histogram();
        for (int row = 0; row < ROWS; row++) {
            double[] preHash = Arrays.copyOfRange(data, 2 * ROWS * BINS + row * PATCH, 2 * ROWS * BINS + (row + 1) * PATCH);
            int[] quadrant = quadrantMatrix[row / 2];
            int feature = (row % 2) * 2;
            for (int bin = 1; bin <= BINS; bin++) {
                int b = bin;
                int[] positive = IntStream.range(0, PATCH).filter(i -> quadrant[i] == b && preHash[i] > 0).toArray();
                int[] negative = IntStream.range(0, PATCH).filter(i -> quadrant[i] == b && preHash[i] < 0).toArray();
                int cell = (bin - 1) * histogram.offsetFeatures;
                histogram.histogram[cell + feature] += HashGenerator.calculateSum(preHash, positive) - data[row * BINS + bin - 1];
                histogram.histogram[cell + feature + 1] += -HashGenerator.calculateSum(preHash, negative) - data[(ROWS + row) * BINS + bin - 1];
            }
        }
        return finalHash(histogram);
    }

    static String match(byte[] hash) {
        String bestId = null;
        long best = MATCH_DISTANCE;
        for (Map.Entry<String, byte[]> entry : known.entrySet()) {
            long distance = 0;
            for (int i = 0; i < hash.length; i++) {
                long d = (hash[i] & 0xff) - (entry.getValue()[i] & 0xff);
                distance += d * d;
            }
            if (distance < best) {
                best = distance;
                bestId = entry.getKey();
            }
        }
        return bestId;
    }

    static String reply(int code, String description, String matchId) {
        String info = matchId == null ? "" : "{\"Key\":\"MatchId\",\"Value\":\"" + matchId + "\"}";
        return "{\"Status\":{\"Code\":" + code + ",\"Description\":\"" + description + "\"},"
                + "\"IsMatch\":" + (matchId != null) + ","
                + "\"MatchDetails\":{\"MatchFlags\":[{\"AdvancedInfo\":[" + info + "]}]}}";
    }
}
