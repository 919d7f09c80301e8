/*
 * Checks the "AMB" PBE ciphers and MAC against SunJCE by running the same algorithm on both sides
 * with one salt and iteration count, swapping which side encrypts and which decrypts. The two-key
 * triple DES scheme has no JDK counterpart, so its key and IV are derived by hand with the
 * project's PKCS #12 KDF and fed to the JDK's plain DESede.
 */
package com.ixvolix.security.crypto.pkcs.pkcs12;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12ParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBEKey;
import com.ixvolix.security.provider.TestProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The PKCS #12 PBE ciphers and HmacPBESHA1 (RFC 7292 appendices B and C), checked against the
 * JDK's own implementations of the same algorithms.
 */
class PKCS12PBECipherTest
{
	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] DATA = "PKCS #12 password based encryption".getBytes();
	/**
	 * One 8-byte salt and 2048 iterations serve every test, so both sides derive from the same
	 * inputs.
	 */
	private static final PBEParameterSpec PARAMS = new PBEParameterSpec(HEX.parseHex("0a58cf64530d823f"), 2048);

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	private static SecretKey jdkKey(String password) throws Exception
	{
		// The JDK side takes its key from SunJCE's own PBE factory, while this provider takes a
		// PBEKey.
		return SecretKeyFactory.getInstance("PBE", "SunJCE").generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray()));
	}

	/** What this provider encrypts the JDK decrypts, and the other way round. */
	@ParameterizedTest
	@ValueSource(strings = { "PBEWithSHA1AndDESede", "PBEWithSHA1AndRC2_40", "PBEWithSHA1AndRC2_128" })
	void sameAsJdk(String name) throws Exception
	{
		Cipher c = Cipher.getInstance(name, "AMB");
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("smeg".toCharArray()), PARAMS);
		byte[] ct = c.doFinal(DATA);
		Cipher jdk = Cipher.getInstance(name, "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, jdkKey("smeg"), PARAMS);
		assertArrayEquals(DATA, jdk.doFinal(ct));

		// The reverse direction uses the empty password, which must derive the same key on both
		// sides.
		jdk.init(Cipher.ENCRYPT_MODE, jdkKey(""), PARAMS);
		ct = jdk.doFinal(DATA);
		c.init(Cipher.DECRYPT_MODE, new PBEKey(new char[0]), PARAMS);
		assertArrayEquals(DATA, c.doFinal(ct));
	}

	/** No JDK cipher for the two-key scheme: a round trip, and the JDK's DESede with K1 K2 K1 of the derived bytes decrypts. */
	@Test
	void twoKeyTripleDes() throws Exception
	{
		Cipher c = Cipher.getInstance("1.2.840.113549.1.12.1.4", "AMB");
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("smeg".toCharArray()), PARAMS);
		byte[] ct = c.doFinal(DATA);
		c.init(Cipher.DECRYPT_MODE, new PBEKey("smeg".toCharArray()), PARAMS);
		assertArrayEquals(DATA, c.doFinal(ct));

		PBKDF1_PKCS12 kdf = new PBKDF1_PKCS12.SHA1();
		kdf.init("smeg".getBytes(), new PBKDF1_PKCS12ParameterSpec(PARAMS.getSalt(), 2048, (byte) 1));
		// ID byte 1 yields key bytes: 16 are derived and the array grows to 24, then the first 8
		// are copied to positions 16 to 23, so the key reads K1 K2 K1 with K1 as bytes 0 to 7 and
		// K2 as bytes 8 to 15.
		byte[] k = Arrays.copyOf(kdf.deriveKey(16), 24);
		System.arraycopy(k, 0, k, 16, 8);
		// ID byte 2 re-initialises the same KDF so that its next 8 bytes become the CBC IV.
		kdf.init("smeg".getBytes(), new PBKDF1_PKCS12ParameterSpec(PARAMS.getSalt(), 2048, (byte) 2));
		Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(kdf.deriveKey(8)));
		assertArrayEquals(DATA, jdk.doFinal(ct));
	}

	/** Cipher "PBES1" is the PKCS #12 triple DES scheme. */
	@Test
	void pbes1() throws Exception
	{
		Cipher c = Cipher.getInstance("PBES1", "AMB");
		// The project's own parameter spec wraps the JCA one here, and the ciphertext must still
		// decrypt under the named triple DES cipher.
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("smeg".toCharArray()), new com.ixvolix.security.crypto.pkcs.pkcs5.PBEParameterSpec(PARAMS));
		byte[] ct = c.doFinal(DATA);
		Cipher d = Cipher.getInstance("PBEWithSHA1AndDESede", "AMB");
		d.init(Cipher.DECRYPT_MODE, new PBEKey("smeg".toCharArray()), PARAMS);
		assertArrayEquals(DATA, d.doFinal(ct));
	}

	@Test
	void rejectsOtherKeysAndParameters() throws Exception
	{
		Cipher c = Cipher.getInstance("PBEWithSHA1AndRC2_40", "AMB");
		// A raw secret key is refused with InvalidKeyException, and parameters lacking a salt and
		// iteration count with InvalidAlgorithmParameterException.
		assertThrows(InvalidKeyException.class, () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[5], "RC2"), PARAMS));
		assertThrows(InvalidAlgorithmParameterException.class,
			() -> c.init(Cipher.ENCRYPT_MODE, new PBEKey("smeg".toCharArray()), new IvParameterSpec(new byte[8])));
	}

	/** HmacPBESHA1 gives the JDK's HmacPBESHA1. */
	@Test
	void hmacPbeSha1() throws Exception
	{
		Mac m = Mac.getInstance("HmacPBESHA1", "AMB");
		m.init(new PBEKey("smeg".toCharArray()), PARAMS);
		Mac jdk = Mac.getInstance("HmacPBESHA1", "SunJCE");
		jdk.init(jdkKey("smeg"), PARAMS);
		assertArrayEquals(jdk.doFinal(DATA), m.doFinal(DATA));
		// With null parameters there is no salt or iteration count to derive from, and init is
		// refused.
		assertThrows(InvalidAlgorithmParameterException.class, () -> m.init(new PBEKey("smeg".toCharArray()), null));
	}
}
