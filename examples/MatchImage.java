// Example: makes the pre-hash of the image file named on the command line, sends it to the
// matching service with Connection.connectWTrust and prints the service's answer.

import Connect.Connection;

import ZenlaRia.PDNAClientHashGenerator;
import ZenlaRia.PDNAClientHashResult;

import java.io.File;

import javax.imageio.ImageIO;

public class MatchImage {

	public static void main(String[] args) throws Exception {
		PDNAClientHashResult preHashObject = PDNAClientHashGenerator.generatePreHash(ImageIO.read(new File(args[0])));
		System.out.println(Connection.connectWTrust(preHashObject.generateBinaryPreHash()));
	}
}
