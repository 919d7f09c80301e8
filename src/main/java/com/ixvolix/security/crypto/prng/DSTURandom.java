package com.ixvolix.security.crypto.prng;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;

import java.io.Serializable;
import java.security.GeneralSecurityException;

/**
 * The pseudo-random sequence generator of DSTU 4145-2002, built on GOST 28147-89 in simple
 * replacement (ECB) mode with the default S-box. With key K, 64-bit state s and the 64-bit date
 * and time D of the request:
 * <pre>
 * I = E_K(D)
 * for each output bit:  x = E_K(I xor s);  s = E_K(x xor I);  bit = least significant bit of x
 * </pre>
 * Blocks are 64-bit numbers in little-endian byte order, as GOST 28147-89 reads them; bits fill
 * each output byte from its most significant bit. K and the initial s are taken from a
 * {@link SeedGenerator}.
 */
public class DSTURandom implements RandomEngine, Serializable
{
	private static final long serialVersionUID = -6466452739286958458L;

	/** GOST 28147-89 key length in bytes. */
	private static final int KEY_LENGTH = 32;

	/** GOST 28147-89 block length in bytes. */
	private static final int BLOCK = 8;

	private SeedGenerator seedGenerator;
	private GOST28147Cipher cipher;
	private byte[] s;

	/** Keyed from a new SeedGenerator. */
	public DSTURandom()
	{
		seedGenerator = new SeedGenerator();
		seedGenerator.initReseeding(null, null);
		rekey(seedGenerator.getSeed());
	}

	/** Takes K from the first 32 bytes of the seed and s from the next 8. */
	private void rekey(byte[] seed)
	{
		byte[] key = new byte[KEY_LENGTH];
		System.arraycopy(seed, 0, key, 0, KEY_LENGTH);
		s = new byte[BLOCK];
		System.arraycopy(seed, KEY_LENGTH, s, 0, BLOCK);
		cipher = new GOST28147Cipher();
		try
		{
			cipher.init(true, key, null);
		}
		catch (GeneralSecurityException e)
		{
			throw new RandomException("DSTURandom: " + e.getMessage());
		}
	}

	/**
	 * Takes a new K and s from a new SeedGenerator; the seed, when at least 16 bytes long, is its
	 * nonce.
	 */
	public synchronized void setSeed(byte[] seed)
	{
		seedGenerator = new SeedGenerator(seed);
		seedGenerator.initReseeding(null, null);
		rekey(seedGenerator.getSeed());
	}

	public synchronized void nextBytes(byte[] bytes)
	{
		long time = System.currentTimeMillis();
		byte[] I = new byte[BLOCK];
		for (int i = 0; i < BLOCK; i++)
			I[i] = (byte) (time >>> (8 * i));
		cipher.processBlock(I, 0, I, 0);

		byte[] x = new byte[BLOCK];
		byte[] t = new byte[BLOCK];
		for (int i = 0; i < bytes.length; i++)
		{
			int b = 0;
			for (int bit = 0; bit < 8; bit++)
			{
				xor(I, s, t);
				cipher.processBlock(t, 0, x, 0);
				xor(x, I, t);
				cipher.processBlock(t, 0, s, 0);
				b = (b << 1) | (x[0] & 1);
			}
			bytes[i] = (byte) b;
		}
	}

	/** Fresh SeedGenerator output. */
	public synchronized byte[] generateSeed(int numBytes)
	{
		byte[] out = new byte[numBytes];
		for (int off = 0; off < numBytes;)
		{
			byte[] seed = seedGenerator.getSeed();
			int n = Math.min(seed.length, numBytes - off);
			System.arraycopy(seed, 0, out, off, n);
			off += n;
		}
		return out;
	}

	private static void xor(byte[] a, byte[] b, byte[] out)
	{
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (a[i] ^ b[i]);
	}
}
