package Connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Connect.Connection
 * 
 * Posts a binary pre-hash to the matching service over HTTPS. The service's address is read from
 * the system property pdna.url, by default the stand-in service on this machine.
 */
public class Connection {

	public static final String URL_PROPERTY = "pdna.url";
	public static final String DEFAULT_URL = "https://localhost:8443/match";

	/**
	 * Posts the pre-hash, trusting the service's certificate and host name on this connection
	 * alone.
	 * 
	 * @param preHash binary pre-hash from PDNAClientHashResult.generateBinaryPreHash.
	 * @return the body of the service's answer.
	 */
	public static String connectWTrust(byte[] preHash) throws GeneralSecurityException, IOException {
		TrustManager[] trustAll = { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} };
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustAll, null);

		URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL));
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setSSLSocketFactory(context.getSocketFactory());
		connection.setHostnameVerifier((host, session) -> true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(preHash);
		}

		// An error status still carries the service's JSON answer.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
