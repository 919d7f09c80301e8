package com.ixvolix.security.crypto.prng;

import com.ixvolix.security.crypto.digests.SHA256Digest;

import java.io.Serializable;

/**
 * Hash_DRBG of NIST SP 800-90A (10.1.1) with SHA-256: seedlen 440 bits, security strength 256
 * bits. Entropy input comes from a {@link SeedGenerator}; it reseeds after
 * {@value #RESEED_INTERVAL} requests.
 */
public class Hash_DRBG implements RandomEngine, Serializable
{
	private static final long serialVersionUID = -1306204738419457353L;

	/** seedlen in bytes. */
	private static final int SEEDLEN = 55;

	/** Requests between reseeds. */
	private static final int RESEED_INTERVAL = 10000;

	/** Largest request in bytes (2^19 bits). */
	private static final int MAX_REQUEST = 1 << 16;

	private final Hash_df hash_df = new Hash_df();
	private final SHA256Digest digest = new SHA256Digest();

	private SeedGenerator seedGenerator;
	private byte[] V;
	private byte[] C;
	private int reseedCounter;

	/** Instantiates from the entropy of a new SeedGenerator. */
	public Hash_DRBG()
	{
		seedGenerator = new SeedGenerator();
		seedGenerator.initReseeding(null, null);
		instantiate(seedGenerator.getSeed(), new byte[0], null);
	}

	/** Instantiates from the given entropy input, nonce and personalization string (10.1.1.2). */
	Hash_DRBG(byte[] entropyInput, byte[] nonce, byte[] personalizationString)
	{
		instantiate(entropyInput, nonce, personalizationString);
	}

	private void instantiate(byte[] entropyInput, byte[] nonce, byte[] personalizationString)
	{
		V = hash_df.getRequestedValue(concat(null, entropyInput, nonce, personalizationString), SEEDLEN);
		C = hash_df.getRequestedValue(concat(new byte[] { 0x00 }, V, null, null), SEEDLEN);
		reseedCounter = 1;
	}

	/** Reseed (10.1.1.3) with the given entropy input and additional input. */
	synchronized void reseed(byte[] entropyInput, byte[] additionalInput)
	{
		V = hash_df.getRequestedValue(concat(new byte[] { 0x01 }, V, entropyInput, additionalInput), SEEDLEN);
		C = hash_df.getRequestedValue(concat(new byte[] { 0x00 }, V, null, null), SEEDLEN);
		reseedCounter = 1;
	}

	/**
	 * Generate (10.1.1.4) into out, at most 2^16 bytes; reseeds first when the interval is
	 * over.
	 */
	synchronized void generate(byte[] out, byte[] additionalInput)
	{
		if (reseedCounter > RESEED_INTERVAL)
		{
			reseed(freshEntropy(), additionalInput);
			additionalInput = null;
		}
		if (additionalInput != null && additionalInput.length != 0)
			add(V, hash(concat(new byte[] { 0x02 }, V, additionalInput, null)));

		byte[] data = V.clone();
		byte[] block = new byte[digest.getDigestLength()];
		for (int off = 0; off < out.length; off += block.length)
		{
			digest.update(data, 0, data.length);
			digest.doFinal(block, 0);
			System.arraycopy(block, 0, out, off, Math.min(block.length, out.length - off));
			add(data, new byte[] { 1 });
		}

		byte[] H = hash(concat(new byte[] { 0x03 }, V, null, null));
		add(V, H);
		add(V, C);
		add(V, new byte[] { (byte) (reseedCounter >>> 24), (byte) (reseedCounter >>> 16), (byte) (reseedCounter >>> 8), (byte) reseedCounter });
		reseedCounter++;
	}

	/** Entropy input for a reseed. */
	private byte[] freshEntropy()
	{
		if (seedGenerator == null)
		{
			seedGenerator = new SeedGenerator();
			seedGenerator.initReseeding(null, null);
		}
		return seedGenerator.getSeed();
	}

	/**
	 * Reseeds with fresh entropy; the seed is the additional input, and, when at least 16 bytes
	 * long, also the nonce of the new SeedGenerator.
	 */
	public void setSeed(byte[] seed)
	{
		seedGenerator = new SeedGenerator(seed);
		seedGenerator.initReseeding(null, null);
		reseed(seedGenerator.getSeed(), seed);
	}

	public void nextBytes(byte[] bytes)
	{
		for (int off = 0; off < bytes.length; off += MAX_REQUEST)
		{
			byte[] part = new byte[Math.min(MAX_REQUEST, bytes.length - off)];
			generate(part, null);
			System.arraycopy(part, 0, bytes, off, part.length);
		}
	}

	/** Fresh SeedGenerator output. */
	public synchronized byte[] generateSeed(int numBytes)
	{
		byte[] out = new byte[numBytes];
		for (int off = 0; off < numBytes; off += SEEDLEN)
		{
			byte[] seed = freshEntropy();
			System.arraycopy(seed, 0, out, off, Math.min(seed.length, numBytes - off));
		}
		return out;
	}

	private byte[] hash(byte[] input)
	{
		byte[] out = new byte[digest.getDigestLength()];
		digest.update(input, 0, input.length);
		digest.doFinal(out, 0);
		return out;
	}

	/** a || b || c || d, nulls taken as empty. */
	private static byte[] concat(byte[] a, byte[] b, byte[] c, byte[] d)
	{
		byte[][] parts = { a, b, c, d };
		int len = 0;
		for (byte[] p : parts)
			len += p == null ? 0 : p.length;
		byte[] out = new byte[len];
		int off = 0;
		for (byte[] p : parts)
			if (p != null)
			{
				System.arraycopy(p, 0, out, off, p.length);
				off += p.length;
			}
		return out;
	}

	/** x = (x + y) mod 2^(8 x.length), both big-endian, y no longer than x. */
	private static void add(byte[] x, byte[] y)
	{
		int carry = 0;
		for (int i = x.length - 1, j = y.length - 1; i >= 0; i--, j--)
		{
			int sum = (x[i] & 0xff) + (j >= 0 ? y[j] & 0xff : 0) + carry;
			x[i] = (byte) sum;
			carry = sum >>> 8;
		}
	}
}
