package com.ixvolix.security.crypto.prng;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ixvolix.util.Hex;

import org.junit.jupiter.api.Test;

/**
 * Hash_DRBG (SHA-256) known answers in the form of the NIST SP 800-90A validation tests:
 * instantiate, optionally reseed, generate twice, compare the second output.
 */
class Hash_DRBGTest
{
	private static final String ENTROPY = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
	private static final String NONCE = "202122232425262728292a2b2c2d2e2f";

	/** NIST CAVP Hash_DRBG, SHA-256, no prediction resistance, COUNT = 0. */
	@Test
	void nistVector()
	{
		Hash_DRBG drbg = new Hash_DRBG(Hex.decode("a65ad0f345db4e0effe875c3a2e71f42c7129d620ff5c119a9ef55f05185e0fb"),
				Hex.decode("8581f9317517276e06e9607ddbcbcc2e"), null);
		byte[] out = new byte[128];
		drbg.generate(out, null);
		drbg.generate(out, null);
		assertArrayEquals(Hex.decode("d3e160c35b99f340b2628264d1751060e0045da383ff57a57d73a673d2b8d80d"
				+ "aaf6a6c35a91bb4579d73fd0c8fed111b0391306828adfed528f018121b3febd"
				+ "c343e797b87dbb63db1333ded9d1ece177cfa6b71fe8ab1da46624ed6415e51c"
				+ "cde2c7ca86e283990eeaeb91120415528b2295910281b02dd431f4c9f70427df"), out);
	}

	/**
	 * Personalization, reseed and additional input; the expected value was computed by the JDK's
	 * own SP 800-90A Hash_DRBG (sun.security.provider.HashDrbg) on the same inputs.
	 */
	@Test
	void personalizationReseedAndAdditionalInput()
	{
		Hash_DRBG drbg = new Hash_DRBG(Hex.decode(ENTROPY), Hex.decode(NONCE),
				Hex.decode("404142434445464748494a4b4c4d4e4f505152535455565758595a5b5c5d5e5f"));
		drbg.reseed(Hex.decode("808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9f"),
				Hex.decode("c0c1c2c3c4c5c6c7c8c9cacbcccdcecfd0d1d2d3d4d5d6d7d8d9dadbdcdddedf"));
		byte[] out = new byte[64];
		drbg.generate(out, Hex.decode("606162636465666768696a6b6c6d6e6f707172737475767778797a7b7c7d7e7f"));
		drbg.generate(out, Hex.decode("a0a1a2a3a4a5a6a7a8a9aaabacadaeafb0b1b2b3b4b5b6b7b8b9babbbcbdbebf"));
		assertArrayEquals(Hex.decode("67f2ab1f9a74c26d4033eef91a826686de692ff8dba7d3cac364549a38827f87"
				+ "bb140f98ed286eaecbc6b684a4af80e12644ec7c8013c2727e8a72f81f26bfad"), out);
	}
}
