package com.ixvolix.security.crypto.prng;

import java.io.Serializable;

/**
 * This interface used to generate random bits, 
 * <p>The main purpose of this interface port the 
 * random engine implement to crypto strong random.
 *
 */
public interface RandomEngine extends Serializable {
	
	/**
	 * Supplies an initial seed.
	 * The seed is only used as nonce if it is
	 * at least 16 bytes (128 bits) long.
	 * <p>
	 * The seed is used in combination with the 
	 * other inputs to generate strong 
	 * random bits.
	 * 
	 * @param seed the seed bytes
	 */
	public void setSeed(byte[] seed);
	
	/**
	 * Generate an array of bytes.
	 * @param bytes array to fill with random bytes
	 */
	public void nextBytes(byte[] bytes);
	
	/**
	 * Function to generate seed, the other entity can be used as other PRNG.
	 * 
	 * @param numBytes length of seed unit <B>byte</B>
	 * @return seed with <I>numBytes</I> of security strength.
	 * @throws RandomException.
	 */
	public byte[] generateSeed(int numBytes);
}
