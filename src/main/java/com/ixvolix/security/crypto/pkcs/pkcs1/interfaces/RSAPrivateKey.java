package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

import java.math.BigInteger;

/**
 * Base of this library's RSA private keys, also usable as a JCA RSA private key.
 */
public abstract class RSAPrivateKey extends PrivateKey implements java.security.interfaces.RSAPrivateKey
{
	private static final long serialVersionUID = 6000617335370372497L;

	/** The modulus n. */
	public abstract BigInteger getN();

	/** The private exponent d. */
	public abstract BigInteger getD();

	/** The modulus n. */
	public BigInteger getModulus()
	{
		return getN();
	}

	/** The private exponent d. */
	public BigInteger getPrivateExponent()
	{
		return getD();
	}

	/** "RSA". */
	public String getAlgorithm()
	{
		return "RSA";
	}
}
