/*
 * Feeds fixed messages to provider "AMB" digests, looked up both by name and by OID string, and
 * compares the lowercase hex output with known answers. It also checks that getDigestLength and
 * clone leave a running digest's state intact, and that a clone does not share state with its
 * source.
 */
package com.ixvolix.security.crypto.digests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MessageDigest services of provider "AMB", by name and by OID alias. */
class MessageDigestTest
{
	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	private static String hash(String alg, String msg) throws Exception
	{
		// Lowercased to match the tables, whatever case Hex.encode returns.
		return Hex.encode(MessageDigest.getInstance(alg, "AMB").digest(msg.getBytes(StandardCharsets.US_ASCII)))
			.toLowerCase();
	}

	/** FIPS 180-4 and RIPEMD-160 known answers, one- and two-block messages. */
	@Test
	void knownAnswersByNameAndOid() throws Exception
	{
		String two = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";
		// Each row holds a name, an OID alias, a message and the expected hex; the SHA384 row uses
		// the "OID." prefix form. The 56-byte string two leaves no room for padding and length in
		// one 64-byte block, so it takes two blocks.
		String[][] v = {
			{ "SHA1", "1.3.14.3.2.26", "abc", "a9993e364706816aba3e25717850c26c9cd0d89d" },
			{ "SHA", "1.3.14.3.2.18", two, "84983e441c3bd26ebaae4aa1f95129e5e54670f1" },
			{ "SHA-224", "2.16.840.1.101.3.4.2.4", "abc",
				"23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7" },
			{ "SHA256", "2.16.840.1.101.3.4.2.1", two,
				"248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1" },
			{ "SHA384", "OID.2.16.840.1.101.3.4.2.2", "abc",
				"cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7" },
			{ "SHA-512", "2.16.840.1.101.3.4.2.3", "abc",
				"ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd"
				+ "454d4423643ce80e2a9ac94fa54ca49f" },
			{ "RIPEMD160", "1.3.36.3.2.1", "message digest", "5d0689ef49d2fae572b881b123a85ffa21595f36" },
			// GOST 34.311 with the default S-box (the DSTU 4145 DKE); value cross-checked with an
			// independent GOST R 34.11-94 implementation given the same S-box
			{ "GOST34311", "1.2.804.2.1.1.1.1.2.1", "abc",
				"a34a53504d8ba070cb73a583146167a0a3c226d793440d9cea24465fe02251f2" } };
		for (String[] t : v)
		{
			assertEquals(t[3], hash(t[0], t[2]), t[0]);
			assertEquals(t[3], hash(t[1], t[2]), t[1]);
		}
		// 1,000,000 x "a" crosses many blocks fed in pieces
		MessageDigest md = MessageDigest.getInstance("SHA-512", "AMB");
		// Makes 1000 updates of 1000 bytes each. Since 1000 = 7 * 128 + 104, each piece ends
		// inside a SHA-512 block, so bytes must be carried across update calls.
		byte[] a = new byte[1000];
		java.util.Arrays.fill(a, (byte) 'a');
		for (int i = 0; i < 1000; i++)
			md.update(a);
		assertEquals("e718483d0ce769644e2e42c7bc15b4638e1f98b13b2044285632a803afa973ebde0ff244877ea60a4cb0432ce577c31b"
			+ "eb009c5c2c49aa2e4eadb217ad8cc09b", Hex.encode(md.digest()).toLowerCase());
	}

	/** NONE gives its input back; asking the length consumes nothing (NONE, RIPEMD160). */
	@Test
	void digestLengthKeepsState() throws Exception
	{
		MessageDigest none = MessageDigest.getInstance("NONE", "AMB");
		none.update("raw".getBytes(StandardCharsets.US_ASCII));
		// For NONE the length is that of the data fed so far, 3 here, and asking for it must not
		// consume that data.
		assertEquals(3, none.getDigestLength());
		assertArrayEquals("raw".getBytes(StandardCharsets.US_ASCII), none.digest());

		MessageDigest rmd = MessageDigest.getInstance("RIPEMD160", "AMB");
		rmd.update("message ".getBytes(StandardCharsets.US_ASCII));
		// The length query between the two updates must leave "message " in place.
		assertEquals(20, rmd.getDigestLength());
		rmd.update("digest".getBytes(StandardCharsets.US_ASCII));
		assertEquals("5d0689ef49d2fae572b881b123a85ffa21595f36", Hex.encode(rmd.digest()).toLowerCase());
	}

	/** A clone continues from the same state without sharing it. */
	@Test
	void cloneIsIndependent() throws Exception
	{
		for (String alg : new String[] { "SHA256", "GOST34311", "RIPEMD160" })
		{
			MessageDigest md = MessageDigest.getInstance(alg, "AMB");
			md.update("ab".getBytes(StandardCharsets.US_ASCII));
			// Equal digests after both objects take the same 'c' show that the copy kept "ab". The
			// last check shows that the original, reset by digest(), matches a fresh instance.
			MessageDigest copy = (MessageDigest) md.clone();
			md.update((byte) 'c');
			copy.update((byte) 'c');
			assertArrayEquals(md.digest(), copy.digest(), alg);
			assertEquals(hash(alg, "abc"), Hex.encode(md.digest("abc".getBytes(StandardCharsets.US_ASCII))).toLowerCase());
		}
	}
}
