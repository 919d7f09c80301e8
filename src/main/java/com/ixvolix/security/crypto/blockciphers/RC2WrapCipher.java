/*
 * Implements the two-pass RC2 wrap. wrap lays out a length byte, the key, random padding and an
 * 8-byte ICV, then CBC-encrypts this under an IV. It prepends that IV, reverses the whole buffer
 * and CBC-encrypts again under RFC3217_IV. unwrap undoes these steps in reverse order and checks
 * the ICV and the padding length. Both passes use the effective key bits of the RC2ParameterSpec
 * given at init, or 128 without one.
 */
package com.ixvolix.security.crypto.blockciphers;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * The RC2 key wrap of RFC 3217 section 4 (CMSRC2wrap). The key encryption key is an RC2 key; an
 * RC2ParameterSpec gives its effective key bits (default 128: RFC 3217 uses 128 bit KEKs) and the IV
 * of the first encryption (random if absent). The parameters are RC2wrapParameters.
 */
public class RC2WrapCipher extends KeyWrapCipher {

	public RC2WrapCipher() {
	}

	@Override
	void check(byte[] kek, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null && !(params instanceof RC2ParameterSpec))
			throw new InvalidAlgorithmParameterException("RC2ParameterSpec expected");
		// A trial RC2 init validates the KEK and the effective key bits, and the cipher is then
		// discarded.
		new RC2Cipher().init(true, kek, params);
	}

	private int effectiveKeyBits() {
		return params != null ? ((RC2ParameterSpec) params).getEffectiveKeyBits() : 128;
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		try {
			// Any failure to build the parameters yields null rather than an exception.
			AlgorithmParameters p = AlgorithmParameters.getInstance("RC2Wrap", "AMB");
			p.init(new RC2wrapParameterSpec(effectiveKeyBits()));
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	byte[] wrap(byte[] key) throws InvalidKeyException {
		if (key.length > 255)
			throw new InvalidKeyException("The key to wrap must be at most 255 bytes");
		// The length byte and key are rounded up to whole 8-byte blocks; e.g. a 16-byte key gives
		// (16+1+7)/8*8 = 24, hence 7 padding bytes and a 32-byte buffer once the ICV is added.
		int len = (key.length + 1 + 7) / 8 * 8;
		byte[] lcekpadicv = new byte[len + 8];
		lcekpadicv[0] = (byte) key.length;
		System.arraycopy(key, 0, lcekpadicv, 1, key.length);
		byte[] pad = new byte[len - 1 - key.length];
		random.nextBytes(pad);
		System.arraycopy(pad, 0, lcekpadicv, 1 + key.length, pad.length);
		System.arraycopy(icv(lcekpadicv, 0, len), 0, lcekpadicv, len, 8);
		// A missing IV, whether from no params or from a spec without one, is replaced by 8 random
		// bytes.
		byte[] iv = params != null ? ((RC2ParameterSpec) params).getIV() : null;
		if (iv == null) {
			iv = new byte[8];
			random.nextBytes(iv);
		}
		byte[] temp1 = cbc(new RC2Cipher(), true, new RC2ParameterSpec(effectiveKeyBits(), iv), lcekpadicv);
		byte[] temp2 = new byte[8 + temp1.length];
		System.arraycopy(iv, 0, temp2, 0, 8);
		System.arraycopy(temp1, 0, temp2, 8, temp1.length);
		// For a 16-byte key the 32 encrypted bytes plus the 8-byte IV make 40 bytes, which are
		// reversed and encrypted into a 40-byte result.
		return cbc(new RC2Cipher(), true, new RC2ParameterSpec(effectiveKeyBits(), RFC3217_IV), reverse(temp2));
	}

	@Override
	byte[] unwrap(byte[] wrapped) throws InvalidKeyException {
		// 24 bytes is the smallest valid input: one data block, the ICV block and the IV.
		if (wrapped.length < 24 || wrapped.length % 8 != 0)
			throw new InvalidKeyException("Wrapped key must be a multiple of 8 bytes, at least 24");
		byte[] temp2 = reverse(cbc(new RC2Cipher(), false, new RC2ParameterSpec(effectiveKeyBits(), RFC3217_IV), wrapped));
		byte[] iv = java.util.Arrays.copyOf(temp2, 8);
		byte[] l = cbc(new RC2Cipher(), false, new RC2ParameterSpec(effectiveKeyBits(), iv),
			java.util.Arrays.copyOfRange(temp2, 8, temp2.length));
		int len = l.length - 8;
		int n = l[0] & 0xff;
		// Rejects a wrong ICV, a length byte larger than the data, or more than 7 padding bytes;
		// e.g. len 24 with n 16 leaves 7 padding bytes and passes.
		if (!java.security.MessageDigest.isEqual(icv(l, 0, len), java.util.Arrays.copyOfRange(l, len, l.length))
			|| n > len - 1 || len - 1 - n > 7)
			throw new InvalidKeyException("Integrity check failed");
		return java.util.Arrays.copyOfRange(l, 1, 1 + n);
	}
}
