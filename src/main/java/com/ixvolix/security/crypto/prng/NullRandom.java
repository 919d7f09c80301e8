package com.ixvolix.security.crypto.prng;

import java.io.Serializable;

/**
 * The "NONE" generator: gives back the bytes of its seed, in order and cyclically, and zeros while
 * it has no seed. For tests and known-answer runs that need the "random" input fixed; never a
 * source of randomness.
 */
public class NullRandom implements RandomEngine, Serializable
{
	private static final long serialVersionUID = 3000452167396934283L;

	private byte[] seed = null;
	private int position = 0;

	/** Replaces the seed; output starts again at its first byte. */
	public void setSeed(byte[] seed)
	{
		this.seed = seed == null || seed.length == 0 ? null : seed.clone();
		this.position = 0;
	}

	/** Fills bytes with the seed bytes that follow the last ones given out. */
	public void nextBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			if (seed == null)
			{
				bytes[i] = 0;
				continue;
			}
			bytes[i] = seed[position];
			position = (position + 1) % seed.length;
		}
	}

	/** As {@link #nextBytes(byte[])}. */
	public byte[] generateSeed(int numBytes)
	{
		byte[] bytes = new byte[numBytes];
		nextBytes(bytes);
		return bytes;
	}
}
