package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.gost34310.GOST34310ParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310Parameters;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.spec.InvalidParameterSpecException;

/**
 * A GOST 34.310 private key as a token data object: CKA_APPLICATION "MAG2", CKA_VALUE the PKCS#8
 * encoding (p, q, a and S-box in its parameters).
 */
public class P11GOST34310PrivateKey {

	private GOST34310PrivateKey key;

	/** Decodes the key of a data object read from the token. */
	public P11GOST34310PrivateKey(char[] cka, byte[] value) throws InvalidKeyException {
		key = new GOST34310PrivateKey(value);
	}

	/** Prepares the key for writing to the token. */
	public P11GOST34310PrivateKey(GOST34310PrivateKey key) {
		this.key = key;
	}

	/** Replaces the S-box stored with the key (the public key's one); p, q and a are kept. */
	public void setSBox(byte[] sBox) throws InvalidParameterSpecException {
		GOST34310Parameters p = key.getParameters();
		key = new GOST34310PrivateKey(key.getX(), new GOST34310ParameterSpec(p.getP(), p.getQ(),
				p.getA(), sBox, p.getValidationParms()));
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	public char[] getCKA_APPLICATION() {
		return "MAG2".toCharArray();
	}

	public byte[] getCKA_VALUE() {
		return key.getEncoded();
	}
}
