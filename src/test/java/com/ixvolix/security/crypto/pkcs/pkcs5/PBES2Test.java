/*
 * Encrypts with the "AMB" PBES2 cipher and checks the result against the JDK's PBKDF2 key factory
 * and plain CBC ciphers for AES-128, AES-256, triple DES and RC2. It then exchanges parameter
 * encodings and ciphertexts with the JDK's own PBES2 in both directions. The fixed salt, 1000
 * iterations and known IV make both sides derive the same key, so any difference in key
 * derivation, IV handling or padding shows as a failed decryption. Other tests cover NULL scheme
 * parameters and the refusal of a key that is not a password key.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.kdf.PBKDF2ParameterSpec;
import com.ixvolix.security.provider.TestProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * PBES2 (RFC 8018 section 6.2): PBKDF2 with AES, triple DES or RC2 in CBC mode.
 */
class PBES2Test
{
	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] DATA = "PBES2 protects this message of some length".getBytes();
	private static final byte[] SALT = HEX.parseHex("0011223344556677");

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	private static PBES2ParameterSpec spec(String scheme, int ivLength)
	{
		// Takes the first ivLength bytes of a 16-byte pattern; for example, ivLength 8 gives
		// a0a1a2a3a4a5a6a7.
		return new PBES2ParameterSpec(new PBKDF2ParameterSpec(SALT, 1000), HEX.parseHex("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf".substring(0, 2 * ivLength)), scheme);
	}

	/** The JDK decrypts with PBKDF2WithHmacSHA1 and the cipher in CBC mode (RC2 with the 128 effective bits written). */
	@ParameterizedTest
	@CsvSource({ "aes128-CBC, AES, 128", "aes256-CBC, AES, 256", "DES-EDE3-CBC, DESede, 192", "rc2-cbc, RC2, 128" })
	void encryptDecrypt(String scheme, String alg, int keyBits) throws Exception
	{
		// AES uses a 16-byte IV and the other ciphers use 8.
		PBES2ParameterSpec spec = spec(scheme, scheme.startsWith("aes") ? 16 : 8);
		Cipher c = Cipher.getInstance("PBES2", "AMB");
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("password".toCharArray()), spec);
		byte[] ct = c.doFinal(DATA);
		assertEquals(scheme.startsWith("aes") ? "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf" : "a0a1a2a3a4a5a6a7", HEX.formatHex(c.getIV()));
		// The spec names no PRF, so the JDK's PBKDF2WithHmacSHA1 with keyBits bits must give the
		// same key.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE")
			.generateSecret(new javax.crypto.spec.PBEKeySpec("password".toCharArray(), SALT, 1000, keyBits)).getEncoded();
		Cipher jdk = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "SunJCE");
		// RC2 also needs its effective key bits, 128 here, which the JDK takes from
		// RC2ParameterSpec.
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg), alg.equals("RC2") ? new javax.crypto.spec.RC2ParameterSpec(128, c.getIV())
			: new IvParameterSpec(c.getIV()));
		assertArrayEquals(DATA, jdk.doFinal(ct));

		c.init(Cipher.DECRYPT_MODE, new PBEKey("password".toCharArray()), spec);
		assertArrayEquals(DATA, c.doFinal(ct));

		// One changed letter in the password yields a different key, and the failure shows only at
		// doFinal, as BadPaddingException.
		c.init(Cipher.DECRYPT_MODE, new PBEKey("passwore".toCharArray()), spec);
		assertThrows(BadPaddingException.class, () -> c.doFinal(ct));
	}

	/** The JDK's PBES2 (HmacSHA256, AES-256) parameters and ciphertext are read here and the other way round. */
	@Test
	void jdkInterop() throws Exception
	{
		SecretKey jdkKey = SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_256", "SunJCE")
			.generateSecret(new javax.crypto.spec.PBEKeySpec("password".toCharArray()));
		Cipher jdk = Cipher.getInstance("PBEWithHmacSHA256AndAES_256", "SunJCE");
		// Salt, count and a zero IV are all fixed, so the parameter encoding is the same on every
		// run.
		jdk.init(Cipher.ENCRYPT_MODE, jdkKey, new javax.crypto.spec.PBEParameterSpec(SALT, 1000, new IvParameterSpec(new byte[16])));
		byte[] ct = jdk.doFinal(DATA);
		byte[] der = jdk.getParameters().getEncoded();

		AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2", "AMB");
		params.init(der);
		// Re-encoding must give back the JDK's bytes exactly.
		assertArrayEquals(der, params.getEncoded());
		Cipher c = Cipher.getInstance("1.2.840.113549.1.5.13", "AMB");
		c.init(Cipher.DECRYPT_MODE, new PBEKey("password".toCharArray()), params);
		assertArrayEquals(DATA, c.doFinal(ct));

		// The 32-byte key length and the given PRF OID must match the JDK key's AES-256 and
		// HmacSHA256, so that the JDK can decrypt with parameters read from this encoding.
		PBES2ParameterSpec spec = new PBES2ParameterSpec(new PBKDF2ParameterSpec(SALT, 1000, 32, "1.2.840.113549.2.9"), new byte[16], "aes256-CBC");
		params = AlgorithmParameters.getInstance("PBES2", "AMB");
		params.init(spec);
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("password".toCharArray()), spec);
		ct = c.doFinal(DATA);
		AlgorithmParameters jdkParams = AlgorithmParameters.getInstance("PBES2", "SunJCE");
		// The JDK parses the encoding written here.
		jdkParams.init(params.getEncoded());
		jdk.init(Cipher.DECRYPT_MODE, jdkKey, jdkParams);
		assertArrayEquals(DATA, jdk.doFinal(ct));
	}

	/** AES in ECB mode, whose scheme parameters are NULL, both ways. */
	@Test
	void ecbSchemeWithNullParameters() throws Exception
	{
		AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2", "AMB");
		params.init(HEX.parseHex("302c301b06092a864886f70d01050c300e04080011223344556677020203e8300d06096086480165030401010500"));
		Cipher c = Cipher.getInstance("PBES2", "AMB");
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("password".toCharArray()), params);
		byte[] ct = c.doFinal(DATA);
		c.init(Cipher.DECRYPT_MODE, new PBEKey("password".toCharArray()), params);
		assertArrayEquals(DATA, c.doFinal(ct));
	}

	@Test
	void rejectsOtherKeys() throws Exception
	{
		Cipher c = Cipher.getInstance("PBES2", "AMB");
		assertThrows(InvalidKeyException.class,
			() -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), spec("aes128-CBC", 16)));
	}
}
