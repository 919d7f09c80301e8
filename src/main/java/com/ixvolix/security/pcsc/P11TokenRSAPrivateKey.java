package com.ixvolix.security.pcsc;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * An RSA private key as a token data object: CKA_APPLICATION "RSA2", CKA_VALUE
 * SEQUENCE { modulus, publicExponent, privateExponent }; the public exponent is kept with it.
 */
public class P11TokenRSAPrivateKey {

	private final PrivateKey key;

	private final BigInteger n;
	private final BigInteger e;
	private final BigInteger d;

	/** Decodes the key of a data object read from the token. */
	public P11TokenRSAPrivateKey(char[] cka, byte[] value) throws IOException {
		DerValue[] v = new DerInputStream(value).getSequence(3);
		n = v[0].getPositiveBigInteger();
		e = v[1].getPositiveBigInteger();
		d = v[2].getPositiveBigInteger();
		key = new com.ixvolix.security.crypto.pkcs.pkcs1.RSAPrivateKey(n, d);
	}

	/** Prepares the key for writing to the token. */
	public P11TokenRSAPrivateKey(com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey key,
			BigInteger publicExponent) {
		this((java.security.interfaces.RSAPrivateKey) key, publicExponent);
	}

	/** Prepares the key for writing to the token. */
	public P11TokenRSAPrivateKey(java.security.interfaces.RSAPrivateKey key, BigInteger publicExponent) {
		this.key = key;
		n = key.getModulus();
		e = publicExponent;
		d = key.getPrivateExponent();
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	public char[] getCKA_APPLICATION() {
		return "RSA2".toCharArray();
	}

	public byte[] getCKA_VALUE() throws IOException {
		DerOutputStream out = new DerOutputStream();
		out.putInteger(n);
		out.putInteger(e);
		out.putInteger(d);
		return new DerValue(DerValue.tag_Sequence, out.toByteArray()).toByteArray();
	}
}
