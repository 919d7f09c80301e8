/*
 * Runs a DSTU 4145 sign and verify and a GOST 28147 encrypt and decrypt round trip, getting each
 * engine by name from AMB. After TestProvider.install, AMB is the test provider, so these calls
 * never load AMBProvider.
 */
package com.ixvolix.security.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/**
 * The calls of examples/Example.java, behind the integrity check.
 */
class ExampleCallsTest
{
	@Test
	void signAndEncryptAsTheExampleDoes() throws Exception
	{
		TestProvider.install();
		byte[] message = "Hello, DSTU 4145".getBytes(StandardCharsets.UTF_8);

		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSTU4145", "AMB");
		// 163 is passed as a key size, not as a named curve.
		generator.initialize(163);
		KeyPair pair = generator.generateKeyPair();
		Signature signer = Signature.getInstance("DSTU4145", "AMB");
		signer.initSign(pair.getPrivate());
		signer.update(message);
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("DSTU4145", "AMB");
		verifier.initVerify(pair.getPublic());
		verifier.update(message);
		assertTrue(verifier.verify(signature));

		// The key comes from AMB's own GOST28147 generator, so it is one the AMB cipher accepts.
		SecretKey key = KeyGenerator.getInstance("GOST28147", "AMB").generateKey();
		Cipher cipher = Cipher.getInstance("GOST28147", "AMB");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(message);
		// Decryption reuses the parameters that the encrypt-mode init left on the cipher, so both
		// directions run with the same ones.
		cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
		assertArrayEquals(message, cipher.doFinal(encrypted));
	}
}
