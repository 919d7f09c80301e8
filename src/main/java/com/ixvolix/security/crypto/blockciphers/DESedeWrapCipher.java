/*
 * Wraps a 24-byte Triple-DES key into 40 bytes and back. wrap sets odd parity, appends an 8-byte
 * check value, CBC-encrypts under the IV, puts that IV in front, reverses all 40 bytes and
 * CBC-encrypts again under RFC3217_IV. unwrap undoes these steps in reverse order, then requires
 * both the check value and odd parity on every key byte.
 */
package com.ixvolix.security.crypto.blockciphers;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * The Triple-DES key wrap of RFC 3217 section 3 (CMS3DESwrap): a 24 byte key is wrapped into 40
 * bytes. The IV of the first encryption comes from an IvParameterSpec given at init, else it is
 * random.
 */
public class DESedeWrapCipher extends KeyWrapCipher {

	public DESedeWrapCipher() {
	}

	@Override
	void check(byte[] kek, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Builds a throwaway DESedeCipher only so that its init rejects a key encryption key that
		// is not 16 or 24 bytes long.
		new DESedeCipher().init(true, kek, null);
		if (params != null && !(params instanceof IvParameterSpec && ((IvParameterSpec) params).getIV().length == 8))
			throw new InvalidAlgorithmParameterException("An 8 byte IvParameterSpec expected");
	}

	private static boolean oddParity(byte b) {
		return (Integer.bitCount(b & 0xff) & 1) == 1;
	}

	@Override
	byte[] wrap(byte[] key) throws InvalidKeyException {
		if (key.length != 24)
			throw new InvalidKeyException("The key to wrap must be 24 bytes");
		// The layout of cekicv is bytes 0..23 for the key with odd parity and bytes 24..31 for the
		// check value; the clone leaves the caller's array unchanged.
		byte[] cekicv = java.util.Arrays.copyOf(DESKeyGenerator.setOddParity(key.clone()), 32);
		System.arraycopy(icv(cekicv, 0, 24), 0, cekicv, 24, 8);
		byte[] iv;
		if (params != null)
			iv = ((IvParameterSpec) params).getIV();
		else {
			iv = new byte[8];
			random.nextBytes(iv);
		}
		byte[] temp1 = cbc(new DESedeCipher(), true, new IvParameterSpec(iv), cekicv);
		byte[] temp2 = new byte[40];
		System.arraycopy(iv, 0, temp2, 0, 8);
		System.arraycopy(temp1, 0, temp2, 8, 32);
		return cbc(new DESedeCipher(), true, new IvParameterSpec(RFC3217_IV), reverse(temp2));
	}

	@Override
	byte[] unwrap(byte[] wrapped) throws InvalidKeyException {
		if (wrapped.length != 40)
			throw new InvalidKeyException("The wrapped key must be 40 bytes");
		byte[] temp2 = reverse(cbc(new DESedeCipher(), false, new IvParameterSpec(RFC3217_IV), wrapped));
		byte[] iv = java.util.Arrays.copyOf(temp2, 8);
		byte[] cekicv = cbc(new DESedeCipher(), false, new IvParameterSpec(iv), java.util.Arrays.copyOfRange(temp2, 8, 40));
		// The parity and check value results are combined without returning early, so either
		// failure gives the same single exception.
		boolean ok = java.security.MessageDigest.isEqual(icv(cekicv, 0, 24), java.util.Arrays.copyOfRange(cekicv, 24, 32));
		for (int i = 0; i < 24; i++)
			ok &= oddParity(cekicv[i]);
		if (!ok)
			throw new InvalidKeyException("Integrity check failed");
		return java.util.Arrays.copyOf(cekicv, 24);
	}
}
