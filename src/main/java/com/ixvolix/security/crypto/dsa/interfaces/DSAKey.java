package com.ixvolix.security.crypto.dsa.interfaces;

/**
 * Adds getParameters, which returns this package's DSAParams rather than the standard DSAParams.
 */
public interface DSAKey extends java.security.interfaces.DSAKey {

	/**
	 * Return DSAParams for a key.
	 *
	 * @return DSAParams parameters
	 */
	public DSAParams getParameters();
}
