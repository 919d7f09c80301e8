/*
 * Tests the provider's HMAC services against fixed answers, against the JDK's HmacSHA256 and, for
 * GOST34311, against HMAC computed here by hand from the MessageDigest. Further tests cover key
 * generator sizes, the SecretKeyFactory round trip and refused input. The last test checks clone
 * behaviour against the JDK's clone. Each known-answer case goes through the mac helper, which
 * creates and initialises a fresh Mac.
 */
package com.ixvolix.security.crypto.macs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mac HmacSHA1..HmacSHA512 and HmacGOSTR3411, their key generators and SecretKeyFactory Hmac. */
class HMacTest
{
	private static final byte[] JEFE_DATA = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] LONG_DATA = "Test Using Larger Than Block-Size Key - Hash Key First"
		.getBytes(StandardCharsets.US_ASCII);

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	/**
	 * The key spec takes alg as its algorithm name, also when alg is an OID alias.
	 */
	private static String mac(String alg, byte[] key, byte[] data) throws Exception
	{
		Mac mac = Mac.getInstance(alg, "AMB");
		mac.init(new SecretKeySpec(key, alg));
		return Hex.encode(mac.doFinal(data)).toLowerCase();
	}

	/**
	 * n bytes of 0xaa; lengths 80 and 131 exceed the 64- and 128-byte blocks, so the key is hashed
	 * before use.
	 */
	private static byte[] aa(int n)
	{
		byte[] k = new byte[n];
		Arrays.fill(k, (byte) 0xaa);
		return k;
	}

	/** RFC 2202 (SHA-1) and RFC 4231 (SHA-2) test cases 2 ("Jefe") and 6 (key longer than a block). */
	@Test
	void knownAnswers() throws Exception
	{
		byte[] jefe = "Jefe".getBytes(StandardCharsets.US_ASCII);
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", mac("HmacSHA1", jefe, JEFE_DATA));
		// Same SHA-1 answer reached through the OID alias instead of the name.
		assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", mac("1.2.840.113549.2.7", aa(80), LONG_DATA));
		assertEquals("a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44", mac("HmacSHA224", jefe, JEFE_DATA));
		assertEquals("95e9a0db962095adaebe9b2d6f0dbce2d499f112f2d2b7273fa6870e", mac("HmacSHA224", aa(131), LONG_DATA));
		// The name "HMAC-SHA-256" is also accepted as an alias.
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", mac("HMAC-SHA-256", jefe, JEFE_DATA));
		assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54", mac("HmacSHA256", aa(131), LONG_DATA));
		assertEquals("af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649",
			mac("HmacSHA384", jefe, JEFE_DATA));
		assertEquals("4ece084485813e9088d2c63a041bc5b44f9ef1012a2b588f3cd11f05033ac4c60c2ef6ab4030fe8296248df163f44952",
			mac("HmacSHA384", aa(131), LONG_DATA));
		assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fd"
			+ "caeab1a34d4a6b4b636e070a38bce737", mac("HmacSHA512", jefe, JEFE_DATA));
		assertEquals("80b24263c7c1a3ebb71493c1dd7be8b49b46d1f41b4aeec1121b013783f8f3526b56d037e05f2598bd0fd2215d6a1e52"
			+ "95e64f73f63f0aec8b915a985d786598", mac("HmacSHA512", aa(131), LONG_DATA));
	}

	/** The JDK's own HmacSHA256 gives the same value, also when the data comes in pieces. */
	@Test
	void sameAsJdk() throws Exception
	{
		byte[] key = new byte[40];
		byte[] data = new byte[300];
		new java.util.Random(7).nextBytes(data);
		Mac amb = Mac.getInstance("HmacSHA256", "AMB");
		amb.init(new SecretKeySpec(key, "HmacSHA256"));
		amb.update(data, 0, 100);
		amb.update(data[100]);
		// Array, single byte and array again: 100 + 1 + 199 bytes cover all 300.
		amb.update(data, 101, 199);
		Mac jdk = Mac.getInstance("HmacSHA256", "SunJCE");
		jdk.init(new SecretKeySpec(key, "HmacSHA256"));
		assertArrayEquals(jdk.doFinal(data), amb.doFinal());
		// doFinal leaves the Mac ready for the next message under the same key
		assertArrayEquals(jdk.doFinal(data), amb.doFinal(data));
	}

	/** HmacGOSTR3411 is RFC 2104 over MessageDigest GOST34311 with its 32-byte block. */
	@Test
	void gostHmac() throws Exception
	{
		byte[] data = "GOST 34.311 HMAC".getBytes(StandardCharsets.US_ASCII);
		for (int keyLen : new int[] { 20, 45 })
		{
			byte[] key = new byte[keyLen];
			new java.util.Random(keyLen).nextBytes(key);
			MessageDigest md = MessageDigest.getInstance("GOST34311", "AMB");
			// Keys longer than the 32-byte block are digested first, so 45 bytes are hashed while
			// 20 bytes are zero-padded to 32.
			byte[] k = Arrays.copyOf(keyLen > 32 ? md.digest(key) : key, 32);
			byte[] ipad = new byte[32], opad = new byte[32];
			for (int i = 0; i < 32; i++)
			{
				ipad[i] = (byte) (k[i] ^ 0x36);
				opad[i] = (byte) (k[i] ^ 0x5c);
			}
			md.update(ipad);
			// digest resets the MessageDigest, so the outer hash on the next lines starts fresh.
			byte[] inner = md.digest(data);
			md.update(opad);
			byte[] expected = md.digest(inner);

			Mac mac = Mac.getInstance("1.2.643.2.2.10", "AMB");
			mac.init(new SecretKeySpec(key, "HmacGOSTR3411"));
			// Reached by OID alias; the tag is a full 32-byte GOST34311 hash.
			assertEquals(32, mac.getMacLength());
			assertArrayEquals(expected, mac.doFinal(data));
		}
	}

	/** Key generators give keys of the digest's length; the factory gives the same key back. */
	@Test
	void keyGeneratorsAndFactory() throws Exception
	{
		String[] algs = { "HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512", "HmacGOSTR3411" };
		// Default key lengths equal each digest's output: 20 for SHA-1 up to 64 for SHA-512, and
		// 32 for GOST.
		int[] lens = { 20, 28, 32, 48, 64, 32 };
		for (int i = 0; i < algs.length; i++)
			assertEquals(lens[i], KeyGenerator.getInstance(algs[i], "AMB").generateKey().getEncoded().length, algs[i]);
		KeyGenerator kg = KeyGenerator.getInstance("HmacSHA256", "AMB");
		// init takes bits: 128 bits give a 16-byte key.
		kg.init(128);
		assertEquals(16, kg.generateKey().getEncoded().length);

		SecretKeyFactory f = SecretKeyFactory.getInstance("HmacSHA256", "AMB");
		SecretKeySpec spec = new SecretKeySpec(new byte[] { 1, 2, 3, 4, 5 }, "HmacSHA256");
		SecretKey key = f.generateSecret(spec);
		assertArrayEquals(spec.getEncoded(), key.getEncoded());
		assertEquals(spec, f.getKeySpec(key, SecretKeySpec.class));
		// The generic "HMAC" factory translates a key made by the HmacSHA256 factory without
		// changing its bytes.
		assertArrayEquals(spec.getEncoded(), SecretKeyFactory.getInstance("HMAC", "AMB").translateKey(key).getEncoded());
		assertThrows(java.security.spec.InvalidKeySpecException.class,
			() -> f.generateSecret(new javax.crypto.spec.PBEKeySpec("pw".toCharArray())));
	}

	/** HMAC takes no parameters and no data before init. */
	@Test
	void refusals() throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA1", "AMB");
		// Any parameter spec is refused, since HMAC takes none.
		assertThrows(InvalidAlgorithmParameterException.class,
			() -> mac.init(new SecretKeySpec(new byte[20], "HmacSHA1"), new IvParameterSpec(new byte[8])));
		// The HMac class used directly refuses data before init.
		assertThrows(IllegalStateException.class, () -> new HMac(new com.ixvolix.security.crypto.digests.SHA1Digest())
			.update((byte) 0));
	}

	/** A clone goes on from the same point apart from the original, as a clone of the JDK's HmacSHA256 does. */
	@Test
	void cloneIsIndependent() throws Exception
	{
		SecretKeySpec key = new SecretKeySpec(aa(20), "HmacSHA256");
		Mac amb = Mac.getInstance("HmacSHA256", "AMB");
		Mac jdk = Mac.getInstance("HmacSHA256", "SunJCE");
		amb.init(key);
		jdk.init(key);
		amb.update(JEFE_DATA);
		jdk.update(JEFE_DATA);
		Mac ambCopy = (Mac) amb.clone();
		Mac jdkCopy = (Mac) jdk.clone();
		ambCopy.update(LONG_DATA);
		jdkCopy.update(LONG_DATA);
		// The original continues with JEFE_DATA while the copy continues with LONG_DATA, and each
		// must agree with the JDK's object in the same state.
		assertArrayEquals(jdk.doFinal(JEFE_DATA), amb.doFinal(JEFE_DATA));
		assertArrayEquals(jdkCopy.doFinal(), ambCopy.doFinal());
	}
}
