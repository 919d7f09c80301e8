package com.ixvolix.security.crypto.modes;

/**
 * Exponentiation helper for GCM, initialized with the hash subkey H.
 * 
 */
interface GCMExponentiator {
	/**
	 * Initialize the object with the
	 * specified key.
	 * @param key  The hash key.
	 */
	public void init(byte[] key);
	
	/**
	 * Writes the result of the exponentiation by x into out.
	 *    @param x    the exponent
	 *    @param out  receives the result
	 */
	public void exponentiateX(long x, byte[] out);
}
