package com.ixvolix.security.crypto.dsa;

/**
 * The JDK DSA public key spec, as this package's key factory takes it.
 */
public final class DSAPublicKeySpec extends java.security.spec.DSAPublicKeySpec {

	/**
	 * @param spec The JDK spec with the same values.
	 */
	public DSAPublicKeySpec(final java.security.spec.DSAPublicKeySpec spec) {
		super(spec.getY(), spec.getP(), spec.getQ(), spec.getG());
	}
}
