/*
 * Reads a test image, builds its pre-hash with PDNAClientHashGenerator, turns it into bytes, posts
 * them through Connection.connectWTrust and checks the JSON reply's status, match flag and match
 * id. The reply must contain Status, MatchDetails with a non-empty MatchFlags array whose first
 * entry holds AdvancedInfo, and IsMatch, or a JSONException ends the test.
 */
package Tests;

import Connect.Connection;

import ZenlaRia.PDNAClientHashGenerator;
import ZenlaRia.PDNAClientHashResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

/**
 * PDNAClientHashTest.java
 * 
 * Sends the pre-hash of a test image to the server and checks the response.
 */
public class PDNAClientHashTest {	

	
	/**
	 * Needs the image under TestImages/ and network access to the server that
	 * Connection.connectWTrust posts to.
	 */
	@Test
	public void connectWithTrustAndPost() throws GeneralSecurityException, IOException, JSONException {
		
		String filename = "img_130.jpg";
		String inFile = "TestImages/" + filename;
		String serverResponse = null;
		BufferedImage imgBuffer = null;
		try {
			File input = new File(inFile);
			imgBuffer = ImageIO.read(input);
		} catch (IOException e) {
			// A read failure only prints the trace, so imgBuffer stays null and is still passed to
			// generatePreHash.
			e.printStackTrace();
		}
		PDNAClientHashResult preHashObject = PDNAClientHashGenerator.generatePreHash(imgBuffer);
		// Bytes hold the positive noise, then the negative noise, then the pre-hash doubles, as
		// generateBinaryPreHash lays them out.
		byte[] preHash = preHashObject.generateBinaryPreHash();
		
		// Result from server
		serverResponse = Connection.connectWTrust(preHash);
		// Some information from returning the server response.
		JSONObject json = new JSONObject(serverResponse);
		JSONObject status = json.getJSONObject("Status");
		JSONObject matchDetails = json.getJSONObject("MatchDetails");
		JSONArray matchFlags = matchDetails.getJSONArray("MatchFlags");
		JSONArray advancedInfo = matchFlags.getJSONObject(0).getJSONArray("AdvancedInfo");
		int code = status.getInt("Code");
		String description = status.getString("Description");
		boolean isMatch = json.getBoolean("IsMatch");
		// Stays empty unless IsMatch is true; in that case the isMatch assertion fails before the
		// id check.
		String matchId = "";
		if(isMatch) {
			matchId = advancedInfo.getJSONObject(0).getString("Value");
		}
		Assert.assertEquals("Response code from server is not matching ", 
				"3000", Integer.toString(code));
		Assert.assertEquals("Response Description from server is not matching ", 
				"OK", description);
		Assert.assertEquals("Image doesnt have a match: ", isMatch, true);
		Assert.assertEquals("Server Match Id is not the same", "117721", matchId);
	}
}
