import com.ixvolix.security.provider.AMBProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * How a caller uses the library: install the provider, make a DSTU 4145 key pair, sign and verify
 * a message, and encrypt and decrypt it with GOST 28147-89.
 *
 * AMBProvider loads only from a jar signed with its embedded certificate. Run from a build of
 * this source, registerInSystem() stops at that check with "AMBProvider is tampered."; the tests
 * run the same calls behind the check.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		AMBProvider.registerInSystem();

		byte[] message = "Hello, DSTU 4145".getBytes(StandardCharsets.UTF_8);

		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSTU4145", "AMB");
		generator.initialize(163);
		KeyPair pair = generator.generateKeyPair();

		Signature signer = Signature.getInstance("DSTU4145", "AMB");
		signer.initSign(pair.getPrivate());
		signer.update(message);
		byte[] signature = signer.sign();

		Signature verifier = Signature.getInstance("DSTU4145", "AMB");
		verifier.initVerify(pair.getPublic());
		verifier.update(message);
		System.out.println("signature verifies: " + verifier.verify(signature));

		SecretKey key = KeyGenerator.getInstance("GOST28147", "AMB").generateKey();
		Cipher cipher = Cipher.getInstance("GOST28147", "AMB");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(message);
		cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
		System.out.println("decrypted: " + new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));
	}
}
