package com.ixvolix.security.pcsc;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * An RSA public key as a token data object: CKA_APPLICATION "RSA1", CKA_VALUE the PKCS#1
 * RSAPublicKey SEQUENCE { modulus, publicExponent }.
 */
public class P11TokenRSAPublicKey {

	/** The key, read directly by PCSC. */
	public PublicKey publicKey;

	private final BigInteger n;
	private final BigInteger e;

	/** Decodes the key of a data object read from the token. */
	public P11TokenRSAPublicKey(char[] cka, byte[] value) throws IOException {
		DerValue[] v = new DerInputStream(value).getSequence(2);
		n = v[0].getPositiveBigInteger();
		e = v[1].getPositiveBigInteger();
		publicKey = new com.ixvolix.security.crypto.pkcs.pkcs1.RSAPublicKey(n, e);
	}

	/** Prepares the key for writing to the token. */
	public P11TokenRSAPublicKey(com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey key) {
		this((java.security.interfaces.RSAPublicKey) key);
	}

	/** Prepares the key for writing to the token. */
	public P11TokenRSAPublicKey(java.security.interfaces.RSAPublicKey key) {
		publicKey = key;
		n = key.getModulus();
		e = key.getPublicExponent();
	}

	public char[] getCKA_APPLICATION() {
		return "RSA1".toCharArray();
	}

	public byte[] getCKA_VALUE() throws IOException {
		DerOutputStream out = new DerOutputStream();
		out.putInteger(n);
		out.putInteger(e);
		return new DerValue(DerValue.tag_Sequence, out.toByteArray()).toByteArray();
	}
}
