package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.IOException;
import java.security.PrivateKey;

/**
 * A DSTU 4145 private key as a token data object: CKA_APPLICATION "LAG2", CKA_VALUE the PKCS#8
 * encoding (curve and S-box in its parameters).
 */
public class P11DSTU4145PrivateKey {

	private DSTU4145PrivateKey key;

	/** Decodes the key of a data object read from the token. */
	public P11DSTU4145PrivateKey(char[] cka, byte[] value) throws IOException {
		key = new DSTU4145PrivateKey(value);
	}

	/** Prepares the key for writing to the token. */
	public P11DSTU4145PrivateKey(DSTU4145PrivateKey key) {
		this.key = key;
	}

	/** Replaces the S-box stored with the key (the public key's one); the curve is kept. */
	public void setSBox(byte[] sBox) throws IOException {
		ParametersWithSBox p = key.getParameters();
		key = new DSTU4145PrivateKey(key.getKey(), p.getNamedCurve() != null
				? new ParametersWithSBox(p.getNamedCurve(), sBox, p.isEncodeOidOnly())
				: new ParametersWithSBox(p.getParams(), sBox));
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	public char[] getCKA_APPLICATION() {
		return "LAG2".toCharArray();
	}

	public byte[] getCKA_VALUE() {
		return key.getEncoded();
	}
}
