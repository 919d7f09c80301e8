/*
 * Hashes data in 64-byte blocks using BlockDigest's buffering. Each full block reaches
 * processBlock, which runs two parallel 80-step lines over the five-word state h and folds both
 * back into it. doFinal pads with a little-endian 64-bit bit count, writes h as little-endian
 * words and resets, so the engine can take a new message.
 */
package com.ixvolix.security.crypto.digests;

/**
 * RIPEMD-160 (Dobbertin, Bosselaers, Preneel; ISO/IEC 10118-3), 20-byte hash.
 */
public class RIPEMD160Digest extends BlockDigest
{
	private static final long serialVersionUID = 1L;

	/**
	 * R and RP give, for each of the 80 steps of the left and right lines, which of the 16 message
	 * words is added; S and SP give the rotation amounts for the same steps.
	 */
	private static final int[] R = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
		7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
		3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12,
		1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
		4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13 };
	private static final int[] RP = {
		5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12,
		6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
		15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13,
		8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
		12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11 };
	private static final int[] S = {
		11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
		7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
		11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5,
		11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
		9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6 };
	private static final int[] SP = {
		8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6,
		9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
		9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5,
		15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
		8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11 };
	/**
	 * One constant per group of 16 steps, picked by j >> 4; the first left group and the last
	 * right group add zero.
	 */
	private static final int[] K = { 0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xa953fd4e };
	private static final int[] KP = { 0x50a28be6, 0x5c4dd124, 0x6d703ef3, 0x7a6d76e9, 0x00000000 };

	private final int[] h = new int[5];
	private final int[] x = new int[16];

	public RIPEMD160Digest()
	{
		super(64);
		// BlockDigest's constructor leaves h all zero, so reset loads the starting chaining
		// values.
		reset();
	}

	/** Copy constructor: the new engine continues from the state of digest. */
	public RIPEMD160Digest(RIPEMD160Digest digest)
	{
		super(digest);
		// x is not copied because processBlock rewrites all 16 words before reading any.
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
		// An 8-byte little-endian length field; for a 3-byte message the first length byte holds
		// 24 and the rest are zero.
		finish(8, true);
		for (int i = 0; i < 5; i++)
		{
			out[off + 4 * i] = (byte) h[i];
			out[off + 4 * i + 1] = (byte) (h[i] >>> 8);
			out[off + 4 * i + 2] = (byte) (h[i] >>> 16);
			out[off + 4 * i + 3] = (byte) (h[i] >>> 24);
		}
		reset();
		return 20;
	}

	private static int f(int j, int x, int y, int z)
	{
		// j >> 4 maps steps 0..79 to groups 0..4; the right line calls with 79 - j, so its step 0
		// uses group 4 and its groups run in reverse.
		switch (j >> 4)
		{
		case 0: return x ^ y ^ z;
		case 1: return (x & y) | (~x & z);
		case 2: return (x | ~y) ^ z;
		case 3: return (x & z) | (y & ~z);
		default: return x ^ (y | ~z);
		}
	}

	@Override
	protected void processBlock(byte[] in, int off)
	{
		// Each word is read big-endian and byte-swapped, giving the little-endian word the
		// algorithm expects.
		for (int i = 0; i < 16; i++)
			x[i] = Integer.reverseBytes(getIntBE(in, off + 4 * i));
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
		int ap = a, bp = b, cp = c, dp = d, ep = e;
		for (int j = 0; j < 80; j++)
		{
			int t = Integer.rotateLeft(a + f(j, b, c, d) + x[R[j]] + K[j >> 4], S[j]) + e;
			a = e;
			e = d;
			d = Integer.rotateLeft(c, 10);
			c = b;
			b = t;
			t = Integer.rotateLeft(ap + f(79 - j, bp, cp, dp) + x[RP[j]] + KP[j >> 4], SP[j]) + ep;
			ap = ep;
			ep = dp;
			dp = Integer.rotateLeft(cp, 10);
			cp = bp;
			bp = t;
		}
		// The new h[0] waits in t because the old h[0] is still needed for h[4]; each new word
		// adds the next old state word to one left-line and one right-line variable.
		int t = h[1] + c + dp;
		h[1] = h[2] + d + ep;
		h[2] = h[3] + e + ap;
		h[3] = h[4] + a + bp;
		h[4] = h[0] + b + cp;
		h[0] = t;
	}
}
