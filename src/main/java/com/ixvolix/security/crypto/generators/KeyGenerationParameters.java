package com.ixvolix.security.crypto.generators;

import com.ixvolix.security.provider.Registry;

import java.security.SecureRandom;

/**
 * The KeyGenerationParameters class contains a basic set of parameters for key
 * generation.
 */
public class KeyGenerationParameters {
	private final SecureRandom random;
	private final int keyLen;

	/**
	 * Base constructor.
	 *
	 * @param random the source of randomness for key generation.
	 * @param keyLen the length of generated keys, in bits.
	 */
	public KeyGenerationParameters(SecureRandom random, int keyLen) {
		// A null random falls back to the registry source, so callers may omit it.
		if (random != null)
			this.random = random;
		else
			this.random = Registry.getSecureRandom();
		// The length stays in bits and is not checked here; CipherKeyGenerator turns it into
		// bytes.
		this.keyLen = keyLen;
	}

	/**
	 * return the random source associated with this generator.
	 * 
	 * @return the generators random source.
	 */
	public SecureRandom getRandom() {
		return random;
	}

	/**
	 * return the bit strength for keys produced by this generator,
	 * 
	 * @return the strength of the keys this generator produces (in bits).
	 */
	public int getKeyLen() {
		return keyLen;
	}
}
