package com.ixvolix.security.crypto.dsa.interfaces;

import com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.PublicKey;

import java.math.BigInteger;

/**
 * Interface to a DSA public key.
 * <p>
 * This interface is designed to allow access to the arguments normally required
 * to initialize a DSA key.
 */
public abstract class DSAPublicKey extends PublicKey implements DSAKey,
		java.security.interfaces.DSAPublicKey {

	/**
	 * This is final, so the standard getY accessor always delegates to getValueY, which subclasses
	 * implement.
	 */
	public final BigInteger getY() {
		return getValueY();
	}

	public abstract BigInteger getValueY();

	/**
	 * This is final, so the standard getParams view always matches getParameters.
	 */
	@Override
	public final java.security.interfaces.DSAParams getParams() {
		return getParameters();
	}
}
