package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * A GOST 34.310 public key as a token data object: CKA_APPLICATION "MAG1", CKA_VALUE the X.509
 * SubjectPublicKeyInfo (p, q, a and S-box in its parameters).
 */
public class P11GOST34310PublicKey {

	private final GOST34310PublicKey key;

	/** Decodes the key of a data object read from the token. */
	public P11GOST34310PublicKey(char[] cka, byte[] value) throws InvalidKeyException {
		key = new GOST34310PublicKey(value);
	}

	/** Prepares the key for writing to the token. */
	public P11GOST34310PublicKey(GOST34310PublicKey key) {
		this.key = key;
	}

	public PublicKey getPublicKey() {
		return key;
	}

	public char[] getCKA_APPLICATION() {
		return "MAG1".toCharArray();
	}

	public byte[] getCKA_VALUE() {
		return key.getEncoded();
	}
}
