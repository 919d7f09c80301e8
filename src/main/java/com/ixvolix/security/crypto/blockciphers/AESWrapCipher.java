/*
 * Wraps and unwraps a key with AES under the key encryption key held by the superclass. wrap puts
 * the constant IV in front of the key as register A and splits the key into 8-byte registers
 * R1..Rn. It then makes six passes: each step encrypts A||Ri as one 16-byte AES block, XORs the
 * step counter into the top half to form the new A, and stores the bottom half back as Ri. unwrap
 * runs the same steps in reverse with AES decryption. It accepts the result only if A comes back
 * equal to the IV.
 */
package com.ixvolix.security.crypto.blockciphers;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The AES key wrap of RFC 3394 (section 2.2, index-based form) with the default IV A6A6A6A6A6A6A6A6.
 * The key encryption key is an AES key; the wrapped key must be at least 16 bytes, a multiple of 8.
 * No parameters.
 */
public class AESWrapCipher extends KeyWrapCipher {

	private static final byte[] IV = { (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6,
		(byte) 0xa6, (byte) 0xa6 };

	public AESWrapCipher() {
	}

	@Override
	void check(byte[] kek, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Initialising a throwaway engine makes a key of a length AES refuses fail here, at init,
		// rather than at the first wrap.
		new AESCipher().init(true, kek, null);
		if (params != null)
			throw new InvalidAlgorithmParameterException("AESWrap takes no parameters");
	}

	@Override
	byte[] wrap(byte[] key) throws InvalidKeyException {
		if (key.length < 16 || key.length % 8 != 0)
			throw new InvalidKeyException("The key must be a multiple of 8 bytes, at least 16");
		AESCipher aes = new AESCipher();
		aes.init(true, kek, null);
		int n = key.length / 8;
		byte[] r = new byte[8 + key.length];
		System.arraycopy(IV, 0, r, 0, 8);
		System.arraycopy(key, 0, r, 8, key.length);
		byte[] b = new byte[16];
		for (int j = 0; j <= 5; j++) {
			for (int i = 1; i <= n; i++) {
				System.arraycopy(r, 0, b, 0, 8);
				System.arraycopy(r, 8 * i, b, 8, 8);
				aes.processBlock(b, 0, b, 0);
				// The step counter: with n = 2 it runs 1, 2 in pass 0 up to 11, 12 in pass 5.
				long t = (long) n * j + i;
				for (int k = 7; k >= 0; k--, t >>>= 8)
					b[k] ^= (byte) t;
				System.arraycopy(b, 0, r, 0, 8);
				System.arraycopy(b, 8, r, 8 * i, 8);
			}
		}
		return r;
	}

	@Override
	byte[] unwrap(byte[] wrapped) throws InvalidKeyException {
		// At least the 8-byte check block plus two registers.
		if (wrapped.length < 24 || wrapped.length % 8 != 0)
			throw new InvalidKeyException("Wrapped key must be a multiple of 8 bytes, at least 24");
		AESCipher aes = new AESCipher();
		aes.init(false, kek, null);
		int n = wrapped.length / 8 - 1;
		byte[] r = wrapped.clone();
		byte[] b = new byte[16];
		for (int j = 5; j >= 0; j--) {
			for (int i = n; i >= 1; i--) {
				System.arraycopy(r, 0, b, 0, 8);
				long t = (long) n * j + i;
				for (int k = 7; k >= 0; k--, t >>>= 8)
					b[k] ^= (byte) t;
				System.arraycopy(r, 8 * i, b, 8, 8);
				aes.processBlock(b, 0, b, 0);
				System.arraycopy(b, 0, r, 0, 8);
				System.arraycopy(b, 8, r, 8 * i, 8);
			}
		}
		if (!java.security.MessageDigest.isEqual(java.util.Arrays.copyOf(r, 8), IV))
			throw new InvalidKeyException("Integrity check failed");
		return java.util.Arrays.copyOfRange(r, 8, r.length);
	}
}
