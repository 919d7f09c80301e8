package com.ixvolix.security.crypto.prng;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * A SecureRandom that draws every byte from a caller's SecureRandom.
 */
public class JavaSecureRandomWrapper extends SecureRandom
{
	private static final long serialVersionUID = -3040474311485416640L;

	/** Wraps the given generator. */
	public JavaSecureRandomWrapper(SecureRandom random)
	{
		super(new Spi(random), random.getProvider());
	}

	/** Routes the SPI calls to the wrapped generator. */
	private static final class Spi extends SecureRandomSpi
	{
		private static final long serialVersionUID = 1L;

		private final SecureRandom random;

		Spi(SecureRandom random)
		{
			this.random = random;
		}

		@Override
		protected void engineSetSeed(byte[] seed)
		{
			random.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes)
		{
			random.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes)
		{
			return random.generateSeed(numBytes);
		}
	}
}
