package com.ixvolix.security.crypto.kdf;

import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.digests.SHA256Digest;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The PKCS #12 key derivation (RFC 7292 appendix B.2) over a hash function, with a
 * {@link PBKDF1_PKCS12ParameterSpec} giving salt, iteration count and purpose (ID 1 key, 2 IV,
 * 3 MAC key). The password is taken one byte per char and formatted as a BMPString with two
 * terminating zero bytes, as PKCS #12 does.
 */
public abstract class PBKDF1_PKCS12 extends KeyDerivation {

	/** The derivation over SHA-1 (u = 20, v = 64). */
	public static class SHA1 extends PBKDF1_PKCS12 {
		public SHA1() {
			super(new SHA1Digest());
		}
	}

	/** The derivation over SHA-256 (u = 32, v = 64), as the PKCS #12 MAC with SHA-256 uses. */
	public static class SHA256 extends PBKDF1_PKCS12 {
		public SHA256() {
			super(new SHA256Digest());
		}
	}

	private final DigestEngine digest;
	private byte[] password;
	private byte[] salt;
	private int iterationCount;
	private byte id;

	protected PBKDF1_PKCS12(DigestEngine digest) {
		this.digest = digest;
	}

	@Override
	public void init(byte[] passwd, AlgorithmParameterSpec spec) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (passwd == null) {
			throw new InvalidKeyException("null password");
		}
		if (!(spec instanceof PBKDF1_PKCS12ParameterSpec)) {
			throw new InvalidAlgorithmParameterException("PBKDF1_PKCS12ParameterSpec expected");
		}
		PBKDF1_PKCS12ParameterSpec p = (PBKDF1_PKCS12ParameterSpec) spec;
		if (p.getIterationCount() < 1) {
			throw new InvalidAlgorithmParameterException("Iteration count must be positive");
		}
		password = new byte[passwd.length * 2 + 2];
		for (int i = 0; i < passwd.length; i++) {
			password[2 * i + 1] = passwd[i];
		}
		salt = p.getSalt();
		iterationCount = p.getIterationCount();
		id = p.getID();
	}

	@Override
	public byte[] deriveKey(int keyLen) {
		if (password == null) {
			throw new IllegalStateException("Not initialized");
		}
		int u = digest.getDigestLength();
		int v = digest.getByteLength();
		byte[] d = new byte[v];
		java.util.Arrays.fill(d, id);
		byte[] s = fill(salt, v);
		byte[] p = fill(password, v);
		byte[] in = new byte[s.length + p.length];
		System.arraycopy(s, 0, in, 0, s.length);
		System.arraycopy(p, 0, in, s.length, p.length);

		byte[] out = new byte[keyLen];
		byte[] a = new byte[u];
		byte[] b = new byte[v];
		for (int off = 0; off < keyLen; off += u) {
			digest.update(d, 0, v);
			digest.update(in, 0, in.length);
			digest.doFinal(a, 0);
			for (int r = 1; r < iterationCount; r++) {
				digest.update(a, 0, u);
				digest.doFinal(a, 0);
			}
			System.arraycopy(a, 0, out, off, Math.min(u, keyLen - off));
			if (off + u >= keyLen) {
				break;
			}
			for (int j = 0; j < v; j++) {
				b[j] = a[j % u];
			}
			// I_j = (I_j + B + 1) mod 2^(8v) for every v-byte block of I
			for (int j = 0; j < in.length; j += v) {
				int carry = 1;
				for (int k = v - 1; k >= 0; k--) {
					carry += (in[j + k] & 0xff) + (b[k] & 0xff);
					in[j + k] = (byte) carry;
					carry >>>= 8;
				}
			}
		}
		return out;
	}

	/** @return data repeated to the next multiple of v bytes (empty for empty data). */
	private static byte[] fill(byte[] data, int v) {
		if (data == null || data.length == 0) {
			return new byte[0];
		}
		byte[] out = new byte[v * ((data.length + v - 1) / v)];
		for (int i = 0; i < out.length; i++) {
			out[i] = data[i % data.length];
		}
		return out;
	}
}
