/*
 * Checks the provider's block-cipher MACs two ways. CMAC-AES is checked against fixed vectors.
 * Every named MAC is checked against a reference built here from the provider's own Cipher
 * service. The helpers cmac, cbcMac and cfbMac derive the expected tags from ECB, CBC and CFB8
 * encryption with an all-zero IV. The MAC is fed in two pieces to cover buffering across updates.
 * A final test shows that a cloned Mac continues separately from the original.
 */
package com.ixvolix.security.crypto.macs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixvolix.security.provider.TestProvider;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The block cipher MACs: CMAC, CBC-MAC and CFB8-MAC.
 */
class BlockCipherMacTest
{
	private static final HexFormat HEX = HexFormat.of();
	/**
	 * 64 bytes of message; the CMAC cases take prefixes of 0, 16, 40 and 64 bytes of it.
	 */
	private static final String M64 = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
		+ "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	private static String mac(String name, String key, byte[] msg) throws Exception
	{
		Mac m = Mac.getInstance(name, "AMB");
		m.init(new SecretKeySpec(HEX.parseHex(key), "RAW"));
		return HEX.formatHex(m.doFinal(msg));
	}

	/** RFC 4493 section 4 (AES-128) and NIST SP 800-38B appendix D (AES-192, AES-256). */
	@ParameterizedTest
	@CsvSource({ "CmacAES, 2b7e151628aed2a6abf7158809cf4f3c, 0, bb1d6929e95937287fa37d129b756746",
		"CmacAES, 2b7e151628aed2a6abf7158809cf4f3c, 16, 070a16b46b4d4144f79bdd9dd04a287c",
		"CmacAES128, 2b7e151628aed2a6abf7158809cf4f3c, 40, dfa66747de9ae63030ca32611497c827",
		"CmacAES128, 2b7e151628aed2a6abf7158809cf4f3c, 64, 51f0bebf7e3b9d92fc49741779363cfe",
		"CmacAES192, 8e73b0f7da0e6452c810f32b809079e562f8ead2522c6b7b, 0, d17ddf46adaacde531cac483de7a9367",
		"CmacAES256, 603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4, 0, 028962f61b7bf89efc6b551f4667d983" })
	void cmacAES(String name, String key, int len, String expected) throws Exception
	{
		assertEquals(expected, mac(name, key, Arrays.copyOf(HEX.parseHex(M64), len)));
	}

	private static byte[] cipher(String transformation, byte[] key, boolean iv, byte[] in) throws Exception
	{
		Cipher c = Cipher.getInstance(transformation, "AMB");
		// The algorithm name is the text before the first '/', e.g. "AES" from
		// "AES/CBC/NoPadding".
		String alg = transformation.substring(0, transformation.indexOf('/'));
		// The IV is all zero and one block long: 16 bytes for AES, 8 for the other ciphers here;
		// ECB gets none.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), iv ? new IvParameterSpec(new byte[alg.equals("AES") ? 16 : 8]) : null);
		return c.doFinal(in);
	}

	/** CMAC of SP 800-38B section 6, computed here from the Cipher service. */
	private static byte[] cmac(String alg, byte[] key, byte[] msg) throws Exception
	{
		int bs = alg.equals("AES") ? 16 : 8;
		byte[][] k = new byte[3][];
		// The first subkey source is the encryption of an all-zero block.
		k[0] = cipher(alg + "/ECB/NoPadding", key, false, new byte[bs]);
		for (int i = 1; i < 3; i++)
		{
			k[i] = new byte[bs];
			for (int j = 0; j < bs; j++)
				k[i][j] = (byte) (k[i - 1][j] << 1 | (j + 1 < bs ? (k[i - 1][j + 1] & 0xff) >>> 7 : 0));
			if (k[i - 1][0] < 0)
				k[i][bs - 1] ^= bs == 16 ? 0x87 : 0x1b;
		}
		// Number of blocks, at least one: 21 bytes with bs 8 give 3, and an empty message gives 1.
		int n = Math.max(1, (msg.length + bs - 1) / bs);
		byte[] m = Arrays.copyOf(msg, n * bs);
		// Only a non-empty whole number of blocks skips padding; otherwise 0x80 follows the data
		// and copyOf has already zero-filled the rest.
		boolean whole = msg.length > 0 && msg.length % bs == 0;
		if (!whole)
			m[msg.length] = (byte) 0x80;
		for (int j = 0; j < bs; j++)
			m[(n - 1) * bs + j] ^= k[whole ? 1 : 2][j];
		byte[] c = cipher(alg + "/CBC/NoPadding", key, true, m);
		// The tag is the last CBC cipher block.
		return Arrays.copyOfRange(c, c.length - bs, c.length);
	}

	/** CBC-MAC: the leading bytes of the last CBC block of the zero-padded (or 7816-4 padded) message. */
	private static byte[] cbcMac(String alg, byte[] key, byte[] msg, int len, boolean iso7816) throws Exception
	{
		int bs = alg.equals("AES") ? 16 : 8;
		// 7816-4 padding always adds at least one byte: 16 bytes with bs 8 become 24. Zero padding
		// rounds up and gives one zero block for an empty message.
		byte[] m = Arrays.copyOf(msg, iso7816 ? (msg.length / bs + 1) * bs : Math.max(1, (msg.length + bs - 1) / bs) * bs);
		if (iso7816)
			m[msg.length] = (byte) 0x80;
		byte[] c = cipher(alg + "/CBC/NoPadding", key, true, m);
		// Only the first len bytes of the last block form the tag.
		return Arrays.copyOfRange(c, c.length - bs, c.length - bs + len);
	}

	/** CFB8-MAC: the encryption of the last block of IV || CFB8 cipher text. */
	private static byte[] cfbMac(String alg, byte[] key, byte[] msg) throws Exception
	{
		int bs = alg.equals("AES") ? 16 : 8;
		byte[] c = cipher(alg + "/CFB8/NoPadding", key, true, msg);
		byte[] ivc = new byte[bs + c.length];
		System.arraycopy(c, 0, ivc, bs, c.length);
		// ivc starts with bs zero bytes (the IV) followed by the CFB8 output. For a message
		// shorter than a block the tail still holds IV bytes; an empty message encrypts a zero
		// block.
		return cipher(alg + "/ECB/NoPadding", key, false, Arrays.copyOfRange(ivc, ivc.length - bs, ivc.length));
	}

	/** Each MAC is the one its name announces, recomputed from the Cipher service; a changed message changes it. */
	@ParameterizedTest
	@CsvSource({ "CmacDES, DES, 8, CMAC", "CmacDESede, DESede, 24, CMAC", "CmacRC2, RC2, 16, CMAC",
		"DESMAC, DES, 8, CBC8", "DESedeMAC64, DESede, 24, CBC8", "RC2MAC, RC2, 16, CBC8", "AESMAC64, AES, 16, CBC8",
		"DESede64with7816d4, DESede, 24, ISO", "DESMAC/CFB8, DES, 8, CFB8", "DESedeMAC/CFB8, DESede, 24, CFB8",
		"RC2MAC/CFB8, RC2, 16, CFB8", "AESMAC/CFB8, AES, 32, CFB8" })
	void macs(String name, String alg, int keyLen, String kind) throws Exception
	{
		byte[] key = new byte[keyLen];
		// Seeding Random with the key length fixes one key per row, and the messages are seeded by
		// their length, so runs repeat.
		new Random(keyLen).nextBytes(key);
		Mac mac = Mac.getInstance(name, "AMB");
		mac.init(new SecretKeySpec(key, alg));
		for (int len : new int[] { 0, 8, 21, 32 })
		{
			byte[] msg = new byte[len];
			new Random(len).nextBytes(msg);
			byte[] expected = kind.equals("CMAC") ? cmac(alg, key, msg) : kind.equals("CFB8") ? cfbMac(alg, key, msg)
				: cbcMac(alg, key, msg, 8, kind.equals("ISO"));
			mac.update(msg, 0, len / 2);
			// Two updates that split the message, e.g. 10 and 11 bytes for 21, exercise buffering
			// across calls.
			mac.update(msg, len / 2, len - len / 2);
			// doFinal resets the Mac, so the next doFinal(msg) starts a new message under the same
			// key.
			assertArrayEquals(expected, mac.doFinal(), name + " " + len);
			if (len > 0)
			{
				msg[len - 1] ^= 1;
				// Flipping one bit of the last byte must change the tag.
				assertFalse(Arrays.equals(expected, mac.doFinal(msg)), name);
			}
		}
	}

	/** A clone goes on from the same point apart from the original (CMAC, CBC-MAC, CFB8-MAC). */
	@Test
	void cloneIsIndependent() throws Exception
	{
		byte[] msg = HEX.parseHex(M64);
		String[][] macs = { { "CmacAES", "2b7e151628aed2a6abf7158809cf4f3c" },
			{ "DESedeMAC64", "0123456789abcdef23456789abcdef01456789abcdef0123" }, { "AESMAC/CFB8", "2b7e151628aed2a6abf7158809cf4f3c" } };
		for (String[] s : macs)
		{
			Mac m = Mac.getInstance(s[0], "AMB");
			m.init(new SecretKeySpec(HEX.parseHex(s[1]), "RAW"));
			m.update(msg, 0, 20);
			// Cloned after 20 bytes; the original then gets bytes 20 to 30 and the copy the rest,
			// and each must match a one-shot MAC of its own prefix.
			Mac copy = (Mac) m.clone();
			copy.update(msg, 20, msg.length - 20);
			assertEquals(mac(s[0], s[1], Arrays.copyOf(msg, 30)), HEX.formatHex(m.doFinal(Arrays.copyOfRange(msg, 20, 30))), s[0]);
			assertEquals(mac(s[0], s[1], msg), HEX.formatHex(copy.doFinal()), s[0]);
		}
	}
}
