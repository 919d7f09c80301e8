/*
 * Tests PBKDF2 directly and the "PBKDF2" AlgorithmParameters of the "AMB" provider. Fixed vectors
 * are run with the default pseudorandom function, and another pseudorandom function is compared
 * with the JDK's own derivation. Bad parameters must be refused, and the parameter spec must
 * encode and decode through DER. Each derivation uses a fresh PBKDF2 object from the derive
 * helper.
 */
package com.ixvolix.security.crypto.kdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.provider.TestProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * PBKDF2 (RFC 8018) and its parameters.
 */
class PBKDF2Test
{
	private static final HexFormat HEX = HexFormat.of();

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	/**
	 * ISO-8859-1 maps each char to one byte, so the strings give the same bytes as the ASCII test
	 * vectors. The key length goes both into the spec and into deriveKey.
	 */
	private static byte[] derive(String password, String salt, int count, int len, String prf) throws Exception
	{
		PBKDF2 kdf = new PBKDF2();
		kdf.init(password.getBytes(StandardCharsets.ISO_8859_1),
			new PBKDF2ParameterSpec(salt.getBytes(StandardCharsets.ISO_8859_1), count, len, prf));
		return kdf.deriveKey(len);
	}

	/** RFC 6070 test vectors (PBKDF2-HMAC-SHA1). */
	@ParameterizedTest
	@CsvSource({
		"password, salt, 1, 20, 0c60c80f961f0e71f3a9b524af6012062fe037a6",
		"password, salt, 2, 20, ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957",
		"password, salt, 4096, 20, 4b007901b765489abead49d926f721d065a429c1",
		"passwordPASSWORDpassword, saltSALTsaltSALTsaltSALTsaltSALTsalt, 4096, 25, 3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038" })
	void rfc6070(String password, String salt, int count, int len, String expected) throws Exception
	{
		// A null prf must select the default, which the expected values show to be HMAC-SHA1.
		assertEquals(expected, HEX.formatHex(derive(password, salt, count, len, null)));
	}

	/** Another pseudorandom function gives what the JDK's PBKDF2WithHmacSHA512 gives (HmacSHA256: PBES2Test). */
	@Test
	void otherPrf() throws Exception
	{
		// The JDK takes the key length in bits: 80 * 8 = 640 bits, the 80 bytes derived on the
		// next line.
		byte[] jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512", "SunJCE")
			.generateSecret(new PBEKeySpec("secret".toCharArray(), "NaCl".getBytes(), 1000, 80 * 8)).getEncoded();
		// This OID must select the pseudorandom function that reproduces the JDK's HmacSHA512
		// result.
		assertArrayEquals(jdk, derive("secret", "NaCl", 1000, 80, "1.2.840.113549.2.11"));
	}

	@Test
	void rejectsBadParameters()
	{
		assertThrows(InvalidAlgorithmParameterException.class,
			() -> new PBKDF2().init(new byte[1], new PBKDF2ParameterSpec(new byte[8], 0)));
		assertThrows(InvalidAlgorithmParameterException.class,
			() -> new PBKDF2().init(new byte[1], new PBKDF2ParameterSpec(new byte[8], 1, 16, "1.2.3.4")));
		assertThrows(InvalidAlgorithmParameterException.class,
			() -> new PBKDF2().init(new byte[1], new KDFParameterSpec(new byte[1])));
	}

	/** AlgorithmParameters "PBKDF2": DER encode/decode, key length and prf optional. */
	@Test
	void parameters() throws Exception
	{
		AlgorithmParameters p = AlgorithmParameters.getInstance("PBKDF2", "AMB");
		p.init(new PBKDF2ParameterSpec(HEX.parseHex("0102030405060708"), 2048));
		// With no key length and no prf given, only salt and count are encoded; the space is only
		// for reading and is removed by replace.
		assertEquals("300e04080102030405060708020208 00".replace(" ", ""), HEX.formatHex(p.getEncoded()));

		p = AlgorithmParameters.getInstance("PBKDF2", "AMB");
		p.init(new PBKDF2ParameterSpec(HEX.parseHex("0102"), 1000, 32, "1.2.840.113549.2.9"));
		byte[] der = p.getEncoded();
		// Here the key length and the prf identifier are encoded as well.
		assertEquals("3019040201020202 03e8020120300c06082a864886f70d02090500".replace(" ", ""), HEX.formatHex(der));
		// Lookup by the OID alias must decode what was encoded under the name "PBKDF2".
		AlgorithmParameters q = AlgorithmParameters.getInstance("1.2.840.113549.1.5.12", "AMB");
		q.init(der);
		PBKDF2ParameterSpec s = q.getParameterSpec(PBKDF2ParameterSpec.class);
		assertArrayEquals(HEX.parseHex("0102"), s.getSalt());
		assertEquals(1000, s.getIterationCount());
		assertEquals(32, s.getKeySize());
		assertEquals("1.2.840.113549.2.9", s.getPrf());

		AlgorithmParameters bad = AlgorithmParameters.getInstance("PBKDF2", "AMB");
		// This encoding must be refused with IOException rather than decoded.
		assertThrows(IOException.class, () -> bad.init(HEX.parseHex("3005040101020100")));
	}
}
