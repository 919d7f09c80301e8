/*
 * Hashes in 64-byte blocks through BlockDigest, expanding each block into 80 schedule words that
 * drive updates of the five-word state. doFinal pads with a big-endian 64-bit bit count, writes
 * the state big-endian and resets.
 */
package com.ixvolix.security.crypto.digests;

/**
 * SHA-1 (FIPS 180-4), 20-byte hash.
 */
public class SHA1Digest extends BlockDigest
{
	private static final long serialVersionUID = 1L;

	private final int[] h = new int[5];
	private final int[] w = new int[80];

	public SHA1Digest()
	{
		super(64);
		reset();
	}

	/** Copy constructor: the new engine continues from the state of digest. */
	public SHA1Digest(SHA1Digest digest)
	{
		super(digest);
		// w is scratch that processBlock fully rewrites, so only h needs copying.
		System.arraycopy(digest.h, 0, h, 0, h.length);
	}

	@Override
	public int getDigestLength()
	{
		return 20;
	}

	@Override
	public void reset()
	{
		super.reset();
		h[0] = 0x67452301;
		h[1] = 0xefcdab89;
		h[2] = 0x98badcfe;
		h[3] = 0x10325476;
		h[4] = 0xc3d2e1f0;
	}

	@Override
	public int doFinal(byte[] out, int off)
	{
		finish(8, false);
		for (int i = 0; i < 5; i++)
			putIntBE(h[i], out, off + 4 * i);
		reset();
		return 20;
	}

	@Override
	protected void processBlock(byte[] in, int off)
	{
		for (int t = 0; t < 16; t++)
			w[t] = getIntBE(in, off + 4 * t);
		for (int t = 16; t < 80; t++)
			w[t] = Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
		for (int t = 0; t < 80; t++)
		{
			// Each 20-step range has its own Boolean function and constant; the parity function
			// serves both the second and the fourth range.
			int f, k;
			if (t < 20)
			{
				f = (b & c) | (~b & d);
				k = 0x5a827999;
			}
			else if (t < 40)
			{
				f = b ^ c ^ d;
				k = 0x6ed9eba1;
			}
			else if (t < 60)
			{
				f = (b & c) | (b & d) | (c & d);
				k = 0x8f1bbcdc;
			}
			else
			{
				f = b ^ c ^ d;
				k = 0xca62c1d6;
			}
			int tmp = Integer.rotateLeft(a, 5) + f + e + k + w[t];
			e = d;
			d = c;
			c = Integer.rotateLeft(b, 30);
			b = a;
			a = tmp;
		}
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
		h[4] += e;
	}
}
