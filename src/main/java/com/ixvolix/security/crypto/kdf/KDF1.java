package com.ixvolix.security.crypto.kdf;

import com.ixvolix.util.ByteUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A key derivation function based on a hash function: the derived key is the
 * SHA1 digest of the input key followed by the shared information.
 */
public class KDF1 extends KeyDerivation {

	private MessageDigest md;
	private byte[] z;
	private byte[] sharedInfo;

	public KDF1() {
	    try {
			md = MessageDigest.getInstance("SHA1", "AMB");
		} catch (Exception e) {
			throw new RuntimeException("Internal error: " + e.getMessage());
		}
	}

	@Override
	public void init(byte[] key, AlgorithmParameterSpec spec) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (key == null) {
			throw new InvalidKeyException("null");
		}
		z = ByteUtils.clone(key);
		// Only KDFParameterSpec is accepted, and its shared information must not be null.
		if (spec instanceof KDFParameterSpec) {
			sharedInfo = ((KDFParameterSpec) spec).getSharedInfo();
			if (sharedInfo == null) {
				throw new InvalidAlgorithmParameterException("shared information must not be null");
			}
		} else {
			throw new InvalidAlgorithmParameterException("unsupported type");
		}
	}
	
	public byte[] deriveKey(int keyLen) {
		// Hashes z followed by sharedInfo in a single digest. init must have run first; otherwise
		// both fields are still null.
		return md.digest(ByteUtils.concatenate(z, sharedInfo));
	}
}
