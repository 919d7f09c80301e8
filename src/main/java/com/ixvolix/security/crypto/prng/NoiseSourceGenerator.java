package com.ixvolix.security.crypto.prng;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * Noise for the seed generators, read from the operating system's entropy source through the
 * JDK's SUN provider.
 */
class NoiseSourceGenerator implements Serializable
{
	private static final long serialVersionUID = -2376880547218702345L;

	/** Bytes of noise per call. */
	private static final int NOISE_LENGTH = 32;

	private static SecureRandom source;

	/** The OS source: non-blocking native where there is one, else SUN's SHA1PRNG seeder. */
	private static synchronized SecureRandom source()
	{
		if (source == null)
		{
			try
			{
				source = SecureRandom.getInstance("NativePRNGNonBlocking", "SUN");
			}
			catch (NoSuchAlgorithmException e)
			{
				source = null;
			}
			catch (NoSuchProviderException e)
			{
				source = null;
			}
			if (source == null)
			{
				try
				{
					source = SecureRandom.getInstance("SHA1PRNG", "SUN");
				}
				catch (Exception e)
				{
					throw new RandomException("No noise source: " + e.getMessage());
				}
			}
		}
		return source;
	}

	/** 32 fresh bytes of noise. */
	byte[] generateNoise()
	{
		return source().generateSeed(NOISE_LENGTH);
	}
}
