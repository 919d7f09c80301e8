package com.ixvolix.security.crypto.prng;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ixvolix.util.Hex;

import org.junit.jupiter.api.Test;

/**
 * Hash_DRBG (SHA-256) known answers in the form of the NIST SP 800-90A validation tests:
 * instantiate, optionally reseed, generate twice, compare the second output. The expected values
 * were produced by the JDK's own SP 800-90A Hash_DRBG (sun.security.provider.HashDrbg) fed the
 * same entropy input, nonce and inputs.
 */
class Hash_DRBGTest
{
	private static final String ENTROPY = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
	private static final String NONCE = "202122232425262728292a2b2c2d2e2f";

	@Test
	void noPersonalizationNoAdditionalInput()
	{
		Hash_DRBG drbg = new Hash_DRBG(Hex.decode(ENTROPY), Hex.decode(NONCE), null);
		byte[] out = new byte[64];
		drbg.generate(out, null);
		drbg.generate(out, null);
		assertArrayEquals(Hex.decode("27a3342a35d4bbb8e1dcd8ec0fc1a0d1a25cf906f0445d3b974dbddf4a3ba34e"
				+ "073302ab655234a703381741af7b15191a96164cc087ad1ef8360960b94dfba7"), out);
	}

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
