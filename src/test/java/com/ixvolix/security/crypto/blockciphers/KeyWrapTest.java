/*
 * Checks the AES, triple-DES and RC2 key wrap ciphers of the "AMB" provider by wrapping a key,
 * comparing the output with a published vector or with SunJCE, and unwrapping it again. Each test
 * then flips one bit of the wrapped bytes and expects unwrapping to fail with InvalidKeyException,
 * so the integrity check is tested as well as the round trip.
 */
package com.ixvolix.security.crypto.blockciphers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.provider.TestProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The key wraps AESWrap (RFC 3394), DESedeWrap and RC2Wrap (RFC 3217).
 */
class KeyWrapTest
{
	/**
	 * Lowercase hex with no separators, so formatHex output can be compared directly with the
	 * lowercase expected strings.
	 */
	private static final HexFormat HEX = HexFormat.of();

	@BeforeAll
	static void install()
	{
		// Runs once before any test, since every cipher and generator below is requested from the
		// "AMB" provider by name.
		TestProvider.install();
	}

	/**
	 * Always asks for a "DESede" secret key, even for AES; callers compare only getEncoded bytes,
	 * so the algorithm name given to the result does not affect the checks.
	 */
	private static Key unwrap(String alg, Key kek, java.security.spec.AlgorithmParameterSpec spec, byte[] wrapped) throws Exception
	{
		Cipher c = Cipher.getInstance(alg, "AMB");
		c.init(Cipher.UNWRAP_MODE, kek, spec);
		return c.unwrap(wrapped, "DESede", Cipher.SECRET_KEY);
	}

	/** RFC 3394 section 4.1, then a tampered wrapped key. */
	@Test
	void aesWrap() throws Exception
	{
		SecretKeySpec kek = new SecretKeySpec(HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a"), "AES");
		SecretKeySpec key = new SecretKeySpec(HEX.parseHex("00112233445566778899aabbccddeeff"), "AES");
		Cipher c = Cipher.getInstance("AESWrap", "AMB");
		c.init(Cipher.WRAP_MODE, kek);
		byte[] wrapped = c.wrap(key);
		// 24 bytes: the 16-byte key plus one 8-byte integrity block, as RFC 3394 gives n+1 64-bit
		// blocks for n key blocks.
		assertEquals("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5", HEX.formatHex(wrapped));
		assertArrayEquals(key.getEncoded(), unwrap("AESWrap", kek, null, wrapped).getEncoded());
		// The array reference is not reassigned, so the lambda below can capture it while its
		// contents change.
		wrapped[5] ^= 1;
		assertThrows(InvalidKeyException.class, () -> unwrap("AESWrap", kek, null, wrapped));
	}

	/** The same wrapped key as SunJCE's DESedeWrap for the same IV. */
	@Test
	void desedeWrap() throws Exception
	{
		// Both keys are random, so there is no fixed vector; the check is that SunJCE produces the
		// same bytes for the same keys and IV.
		Key kek = KeyGenerator.getInstance("DESede", "AMB").generateKey();
		Key key = KeyGenerator.getInstance("DESede", "AMB").generateKey();
		IvParameterSpec iv = new IvParameterSpec(HEX.parseHex("0102030405060708"));
		Cipher c = Cipher.getInstance("DESedeWrap", "AMB");
		c.init(Cipher.WRAP_MODE, kek, iv);
		byte[] wrapped = c.wrap(key);
		Cipher jdk = Cipher.getInstance("DESedeWrap", "SunJCE");
		// The KEK is rebuilt from its encoded bytes so SunJCE gets the same key material as a
		// plain SecretKeySpec rather than an AMB key object.
		jdk.init(Cipher.WRAP_MODE, new SecretKeySpec(kek.getEncoded(), "DESede"), iv);
		assertArrayEquals(jdk.wrap(new SecretKeySpec(key.getEncoded(), "DESede")), wrapped);
		// No IV is passed on unwrap: RFC 3217 carries the IV inside the wrapped bytes.
		assertArrayEquals(key.getEncoded(), unwrap("DESedeWrap", kek, null, wrapped).getEncoded());
		// The output is 40 bytes here (24-byte key, 8-byte checksum, 8-byte IV), so index 39 is
		// its last byte.
		wrapped[39] ^= 1;
		assertThrows(InvalidKeyException.class, () -> unwrap("DESedeWrap", kek, null, wrapped));
	}

	/** RFC 3217 section 5.2, then a tampered wrapped key. */
	@Test
	void rc2Wrap() throws Exception
	{
		SecretKeySpec kek = new SecretKeySpec(HEX.parseHex("fd6ff3b533d7a764bb3c26d6738e24cd"), "RC2");
		byte[] cek = HEX.parseHex("b70a25fbc9d86a86050ce0d711ead4d9");
		RC2ParameterSpec spec = new RC2ParameterSpec(40, HEX.parseHex("c7d90059b29e97f7"));
		// the pad of RFC 3217 section 5.2 (effective key bits 40) comes from this source
		java.security.SecureRandom pad = new java.security.SecureRandom()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void nextBytes(byte[] bytes)
			{
				// RFC 3217 pads the length byte plus the 16-byte CEK (17 bytes) up to 24, so 7
				// bytes are requested; arraycopy copies bytes.length of them and would throw for a
				// request longer than 7.
				System.arraycopy(HEX.parseHex("4845cce7fd1250"), 0, bytes, 0, bytes.length);
			}
		};
		Cipher c = Cipher.getInstance("RC2Wrap", "AMB");
		c.init(Cipher.WRAP_MODE, kek, spec, pad);
		byte[] wrapped = c.wrap(new SecretKeySpec(cek, "RC2"));
		// 40 bytes: 24 bytes of padded key, an 8-byte checksum and the 8-byte IV.
		assertEquals("70e699fb5701f7833330fb71e87c85a420bdc99af05d22af5a0e48d35f3138986cbaafb4b28d4f35", HEX.formatHex(wrapped));
		// Taken after wrapping, so the parameters hold the IV and the effective key bits that the
		// unwrapping cipher needs.
		AlgorithmParameters params = c.getParameters();
		assertEquals(40, params.getParameterSpec(RC2wrapParameterSpec.class).getEffectiveKeyBits());

		Cipher u = Cipher.getInstance("RC2Wrap", "AMB");
		u.init(Cipher.UNWRAP_MODE, kek, params);
		assertArrayEquals(cek, u.unwrap(wrapped, "RC2", Cipher.SECRET_KEY).getEncoded());
		wrapped[20] ^= 1;
		assertThrows(InvalidKeyException.class, () -> u.unwrap(wrapped, "RC2", Cipher.SECRET_KEY));
	}
}
