package com.ixvolix.security.crypto.blockciphers;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * A DES key: the first 8 bytes of the given secret, in RAW format.
 */
public class DESKey implements SecretKey {

	private static final long serialVersionUID = 1L;

	private final byte[] key;

	/** @throws InvalidKeyException if the secret is shorter than 8 bytes. */
	public DESKey(byte[] secret) throws InvalidKeyException {
		if (secret == null || secret.length < 8)
			throw new InvalidKeyException("A DES key needs 8 bytes");
		this.key = java.util.Arrays.copyOf(secret, 8);
	}

	public String getAlgorithm() {
		return "DES";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return key.clone();
	}
}
