/*
 * Derives a cipher key and IV from a password with the SHA-1 PKCS #12 key derivation, then sets up
 * a block cipher in CBC mode with PKCS #5 padding. Each nested subclass fixes four values: the
 * scheme name, the JCA algorithm, the key length in bytes and the RC2 effective key bits.
 * initEncrypt and initDecrypt both go through init, which stores the ready cipher in the inherited
 * cipher field. One KeyDerivation object serves every init call, so init re-initializes it before
 * each derivation.
 */
package com.ixvolix.security.crypto.pkcs.pkcs12;

import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12ParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBEKey;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBES1;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PKCS #12 password-based ciphers (RFC 7292 appendix C): key (ID 1) and IV (ID 2) are derived
 * from a {@link PBEKey} and a PBEParameterSpec (salt, iteration count) with the PKCS #12 key
 * derivation over SHA-1, then the block cipher runs in CBC mode with PKCS #5 padding.
 */
public abstract class PKCS12PBECipher extends PBES1 {

	/** pbeWithSHAAnd3-KeyTripleDES-CBC (1.2.840.113549.1.12.1.3): the PBES1 scheme of pkcs5. */
	public static class PBEWithSHA1AndDESede extends com.ixvolix.security.crypto.pkcs.pkcs5.PBEWithSHA1AndDESede {
		public PBEWithSHA1AndDESede() {
			super();
		}
	}

	/** pbeWithSHAAnd2-KeyTripleDES-CBC (1.2.840.113549.1.12.1.4): keys K1, K2, K1. */
	public static class PBEWithSHAAnd2_KeyTripleDES_CBC extends PKCS12PBECipher {
		public PBEWithSHAAnd2_KeyTripleDES_CBC() {
			// A 16-byte derived key is widened to three-key form in init; 0 effective bits selects
			// a plain IV spec.
			super("PBEWithSHAAnd2_KeyTripleDES_CBC", "DESede", 16, 0);
		}
	}

	/** pbeWithSHAAnd40BitRC2-CBC (1.2.840.113549.1.12.1.6). */
	public static class PBEWithSHA1AndRC2_40 extends PKCS12PBECipher {
		public PBEWithSHA1AndRC2_40() {
			// Derives a 5-byte key and passes 40 effective key bits to RC2.
			super("PBEWithSHA1AndRC2_40", "RC2", 5, 40);
		}
	}

	/** pbeWithSHAAnd128BitRC2-CBC (1.2.840.113549.1.12.1.5). */
	public static class PBEWithSHA1AndRC2_128 extends PKCS12PBECipher {
		public PBEWithSHA1AndRC2_128() {
			super("PBEWithSHA1AndRC2_128", "RC2", 16, 128);
		}
	}

	private final String name;
	private final String algorithm;
	private final int keyLength;
	private final int effectiveKeyBits;
	private final KeyDerivation kdf = new PBKDF1_PKCS12.SHA1();

	/**
	 * @param keyLength derived key bytes (16 for DESede gives a two-key triple DES key)
	 * @param effectiveKeyBits RC2 effective key bits, 0 for DESede
	 */
	protected PKCS12PBECipher(String name, String algorithm, int keyLength, int effectiveKeyBits) {
		this.name = name;
		this.algorithm = algorithm;
		this.keyLength = keyLength;
		this.effectiveKeyBits = effectiveKeyBits;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getKeySize(Key key) throws InvalidKeyException {
		if (!(key instanceof PBEKey)) {
			throw new InvalidKeyException("Unsupported key: " + key);
		}
		// Depends only on the key's type; for example, RC2_40 gives 5 * 8 = 40 and the two-key
		// DESede scheme gives 16 * 8 = 128.
		return keyLength * 8;
	}

	@Override
	public void initEncrypt(Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		init(javax.crypto.Cipher.ENCRYPT_MODE, key, params);
	}

	@Override
	public void initDecrypt(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		init(javax.crypto.Cipher.DECRYPT_MODE, key, params);
	}

	private void init(int mode, Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (!(key instanceof PBEKey)) {
			throw new InvalidKeyException("Unsupported key: " + key);
		}
		if (!(params instanceof PBEParameterSpec)) {
			throw new InvalidAlgorithmParameterException("PBEParameterSpec expected: " + params);
		}
		// The KDF receives the key's encoded bytes as the password input.
		byte[] password = key.getEncoded();
		byte[] salt = ((PBEParameterSpec) params).getSalt();
		int count = ((PBEParameterSpec) params).getIterationCount();

		// The ID distinguishes the key derivation from the IV derivation; with ID_ENCRYPTION the
		// KDF yields keyLength bytes of key material.
		kdf.init(password, new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_ENCRYPTION));
		byte[] k = kdf.deriveKey(keyLength);
		// The shared kdf must be initialized again with ID_IV, so the IV bytes come from a
		// separate derivation over the same password, salt and count.
		kdf.init(password, new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_IV));
		// Eight bytes match the 64-bit block size of DES and RC2 in CBC mode.
		byte[] iv = kdf.deriveKey(8);
		// Builds K1||K2||K1: bytes 0-15 are copied first, then bytes 0-7 again at offset 16,
		// giving the 24-byte key that DESede takes.
		if (algorithm.equals("DESede") && k.length == 16) {
			byte[] k3 = new byte[24];
			System.arraycopy(k, 0, k3, 0, 16);
			System.arraycopy(k, 0, k3, 16, 8);
			k = k3;
		}
		try {
			// Asks the named provider for the cipher; any lookup failure is reported as a
			// parameter error carrying only the cause's message.
			cipher = javax.crypto.Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "AMB");
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException("Did not find block cipher: " + e.getMessage());
		}
		// effectiveKeyBits 0 gives an IvParameterSpec; any other value gives an RC2ParameterSpec
		// that carries both the effective bits and the IV.
		cipher.init(mode, new SecretKeySpec(k, algorithm),
			effectiveKeyBits == 0 ? new IvParameterSpec(iv) : new RC2ParameterSpec(effectiveKeyBits, iv));
	}
}
