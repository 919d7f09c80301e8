package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * A DSTU 4145 public key as a token data object: CKA_APPLICATION "LAG1", CKA_VALUE the X.509
 * SubjectPublicKeyInfo (curve and S-box in its parameters). Decoded with provider "AMB".
 */
public class P11DSTU4145PublicKey {

	private final DSTU4145PublicKey key;

	/** Decodes the key of a data object read from the token. */
	public P11DSTU4145PublicKey(char[] cka, byte[] value) throws Exception {
		key = (DSTU4145PublicKey) KeyFactory.getInstance("DSTU4145", "AMB")
				.generatePublic(new X509EncodedKeySpec(value));
	}

	/** Prepares the key for writing to the token. */
	public P11DSTU4145PublicKey(DSTU4145PublicKey key) {
		this.key = key;
	}

	public PublicKey getPublicKey() {
		return key;
	}

	public char[] getCKA_APPLICATION() {
		return "LAG1".toCharArray();
	}

	public byte[] getCKA_VALUE() {
		return key.getEncoded();
	}
}
