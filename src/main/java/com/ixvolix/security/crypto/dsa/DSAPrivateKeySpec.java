package com.ixvolix.security.crypto.dsa;

/**
 * The JDK DSA private key spec, as this package's key factory takes it.
 */
public final class DSAPrivateKeySpec extends java.security.spec.DSAPrivateKeySpec {

	/**
	 * @param spec The JDK spec with the same values.
	 */
	public DSAPrivateKeySpec(final java.security.spec.DSAPrivateKeySpec spec) {
		super(spec.getX(), spec.getP(), spec.getQ(), spec.getG());
	}
}
