package com.ixvolix.security.crypto.digests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.ecgost34310.GostR3411ParamSetParameters;
import com.ixvolix.util.Hex;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** GOST 34.311 (GOST R 34.11-94) with a chosen S-box, as the signature and CMS code uses it. */
class GOST34311DigestTest
{
	private static String hash(GOST34311Digest d, String msg)
	{
		return Hex.encode(d.digest(msg.getBytes(StandardCharsets.US_ASCII))).toLowerCase();
	}

	/** The example vectors of GOST R 34.11-94, computed with its test S-box (given packed). */
	@Test
	void testSBoxKnownAnswers()
	{
		byte[] sbox = GOST28147Cipher.packSBox(GOST28147Cipher.getSBox("1.2.643.2.2.30.0"));
		GOST34311Digest d = new GOST34311Digest(sbox);
		assertEquals("ce85b99cc46752fffee35cab9a7b0278abb4c2d2055cff685af4912c49490f8d", hash(d, ""));
		assertEquals("f3134348c44fb1b2a277729e2285ebb5cb5e0f29c975bc753b70497c06a4d51d", hash(d, "abc"));
		assertEquals("b1c466d37519b82e8319819ff32595e047a28cb6f83eff1c6916a815a637fffa",
			hash(d, "This is message, length=32 bytes"));
		assertEquals("471aba57a60a770d3a76130635c1fbea4ef14de51f78b4ae57dd893b62f55208",
			hash(d, "Suppose the original message has length = 50 bytes"));
	}

	/** The CryptoPro hash parameter set looked up by OID (RFC 4357). */
	@Test
	void cryptoProParamSet()
	{
		GOST34311Digest d = new GOST34311Digest(new GostR3411ParamSetParameters("1.2.643.2.2.30.1").getHUZ());
		assertEquals("b285056dbf18d7392d7677369524dd14747459ed8143997e163b2986f92fd42c", hash(d, "abc"));
		// the default S-box gives another value; a table of the wrong size is refused
		assertNotEquals(hash(new GOST34311Digest(), "abc"), hash(d, "abc"));
		assertThrows(IllegalArgumentException.class, () -> new GOST34311Digest(new byte[100]));
		assertThrows(IllegalArgumentException.class, () -> new GostR3411ParamSetParameters("1.2.643.2.2.31.1"));
	}

	/** packSBox and unpackSBox invert each other; the catalogue knows its tables by name and OID. */
	@Test
	void sBoxCatalogue()
	{
		byte[] def = GOST28147Cipher.getSBox("SBOX-1");
		assertEquals("a9d6eb45f13c7082", Hex.encode(GOST28147Cipher.packSBox(def)).substring(0, 16).toLowerCase());
		assertArrayEquals(def, GOST28147Cipher.unpackSBox(GOST28147Cipher.packSBox(def)));
		assertEquals("SBOX-1", GOST28147Cipher.getSBoxName(GOST28147Cipher.packSBox(def)));
		String name = GOST28147Cipher.getSBoxName(GOST28147Cipher.getSBox("1.2.643.2.2.31.1"));
		assertEquals("1.2.643.2.2.31.1", GOST28147Cipher.getSBoxOID(name));
		assertEquals(null, GOST28147Cipher.getSBox("no such S-box"));
	}
}
