/*
 * Derives key bytes from a password with PBKDF2. init checks the password and the
 * PBKDF2ParameterSpec, picks the HMAC digest from the spec's OID, keys the HMAC with the password
 * and keeps the salt and iteration count; deriveKey then builds the output one hLen block at a
 * time. init must come before deriveKey, and the one keyed HMac is reused for every block and
 * every later deriveKey call.
 */
package com.ixvolix.security.crypto.kdf;

import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.digests.SHA224Digest;
import com.ixvolix.security.crypto.digests.SHA256Digest;
import com.ixvolix.security.crypto.digests.SHA384Digest;
import com.ixvolix.security.crypto.digests.SHA512Digest;
import com.ixvolix.security.crypto.macs.HMac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * PBKDF2 (PKCS #5 v2.1, RFC 8018 section 5.2) with an HMAC pseudorandom function, parameters
 * from a {@link PBKDF2ParameterSpec}.
 */
public class PBKDF2 extends KeyDerivation {

	/**
	 * Null until init, which is how deriveKey tells that the engine has not been set up.
	 */
	private HMac prf;
	private byte[] salt;
	private int iterationCount;

	public PBKDF2() {
	}

	@Override
	public void init(byte[] passwd, AlgorithmParameterSpec spec) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (passwd == null) {
			throw new InvalidKeyException("null password");
		}
		if (!(spec instanceof PBKDF2ParameterSpec)) {
			throw new InvalidAlgorithmParameterException("PBKDF2ParameterSpec expected");
		}
		PBKDF2ParameterSpec p = (PBKDF2ParameterSpec) spec;
		if (p.getIterationCount() < 1) {
			throw new InvalidAlgorithmParameterException("Iteration count must be positive");
		}
		// digest throws for any OID other than the five it lists before anything is assigned, so a
		// failed init leaves the fields from an earlier init in place.
		prf = new HMac(digest(p.getPrf()));
		// RawKey lets an empty password key the HMAC; HMac hashes a password longer than its block
		// before use and requires the parameters to be null.
		prf.init(new RawKey(passwd), null);
		salt = p.getSalt();
		iterationCount = p.getIterationCount();
	}

	/** @return the digest of the HMAC named by the OID hmacWithSHA1 ... hmacWithSHA512. */
	private static DigestEngine digest(String prfOid) throws InvalidAlgorithmParameterException {
		switch (prfOid) {
		case "1.2.840.113549.2.7":
			return new SHA1Digest();
		case "1.2.840.113549.2.8":
			return new SHA224Digest();
		case "1.2.840.113549.2.9":
			return new SHA256Digest();
		case "1.2.840.113549.2.10":
			return new SHA384Digest();
		case "1.2.840.113549.2.11":
			return new SHA512Digest();
		default:
			throw new InvalidAlgorithmParameterException("Unsupported PBKDF2 pseudorandom function: " + prfOid);
		}
	}

	/**
	 * @param keyLen the number of key bytes
	 */
	@Override
	public byte[] deriveKey(int keyLen) {
		if (prf == null) {
			throw new IllegalStateException("Not initialized");
		}
		// hLen is the digest length, for example 20 for SHA-1, so a 32-byte key takes block 1 at
		// off 0 and block 2 at off 20, copies min(20, 12) = 12 bytes of block 2, and stops at off
		// 40.
		int hLen = prf.getMacLength();
		byte[] out = new byte[keyLen];
		byte[] u = new byte[hLen];
		byte[] t = new byte[hLen];
		// A keyLen of 0 returns an empty array with no HMAC work, and a negative keyLen fails on
		// the array allocation above.
		for (int block = 1, off = 0; off < keyLen; block++, off += hLen) {
			// U_1 = PRF(P, S || INT(i)), U_c = PRF(P, U_{c-1}), T_i = U_1 xor ... xor U_c
			prf.update(salt, 0, salt.length);
			// The block index i goes in as a 4-byte big-endian integer after the salt.
			prf.update((byte) (block >>> 24));
			prf.update((byte) (block >>> 16));
			prf.update((byte) (block >>> 8));
			prf.update((byte) block);
			// HMac.doFinal resets to the keyed state, so each doFinal starts a new PRF call under
			// the same password.
			prf.doFinal(u, 0);
			System.arraycopy(u, 0, t, 0, hLen);
			// With an iteration count of 1 the loop is skipped and T_i = U_1.
			for (int c = 1; c < iterationCount; c++) {
				prf.update(u, 0, hLen);
				prf.doFinal(u, 0);
				for (int k = 0; k < hLen; k++) {
					t[k] ^= u[k];
				}
			}
			// Only the last block can be cut short, to the keyLen - off bytes that remain.
			System.arraycopy(t, 0, out, off, Math.min(hLen, keyLen - off));
		}
		return out;
	}

	/** The password as an HMAC key; unlike SecretKeySpec it may be empty. */
	private static final class RawKey implements Key {
		private static final long serialVersionUID = 1L;
		private final byte[] key;

		RawKey(byte[] key) {
			this.key = key.clone();
		}

		public String getAlgorithm() {
			// HMac reads only getEncoded, so this name only labels the key.
			return "PBKDF2";
		}

		public String getFormat() {
			return "RAW";
		}

		public byte[] getEncoded() {
			return key.clone();
		}
	}
}
