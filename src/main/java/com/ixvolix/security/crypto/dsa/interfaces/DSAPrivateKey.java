/*
 * Exposes a DSA private key through the JDK interface. The final getX and getParams are routed to
 * getValueX and getParameters, which subclasses implement.
 */
package com.ixvolix.security.crypto.dsa.interfaces;

import com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.PrivateKey;

import java.math.BigInteger;

/**
 * Interface to a DSA private key.
 */
public abstract class DSAPrivateKey extends PrivateKey implements DSAKey,
		java.security.interfaces.DSAPrivateKey {

	@Override
	public final BigInteger getX() {
		return getValueX();
	}

	public abstract BigInteger getValueX();

	@Override
	public final java.security.interfaces.DSAParams getParams() {
		return getParameters();
	}
}
