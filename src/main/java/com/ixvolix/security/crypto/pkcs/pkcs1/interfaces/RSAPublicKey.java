package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

import java.math.BigInteger;

/**
 * Base of this library's RSA public keys, also usable as a JCA RSA public key.
 */
public abstract class RSAPublicKey extends PublicKey implements java.security.interfaces.RSAPublicKey
{
	private static final long serialVersionUID = -1466487428406470637L;

	/** The modulus n. */
	public abstract BigInteger getN();

	/** The public exponent e. */
	public abstract BigInteger getE();

	/** The modulus n. */
	public BigInteger getModulus()
	{
		return getN();
	}

	/** The public exponent e. */
	public BigInteger getPublicExponent()
	{
		return getE();
	}

	/** "RSA". */
	public String getAlgorithm()
	{
		return "RSA";
	}
}
