/*
 * Shares one compression routine between SHA-256 and the truncated variant: initial values and
 * output length are fixed at construction, and reset reloads h from iv before each message. Blocks
 * of 64 bytes arrive from BlockDigest, are expanded to 64 schedule words and mixed into the
 * eight-word state. doFinal pads with a big-endian 64-bit count, serializes all eight words and
 * copies only outLen bytes out.
 */
package com.ixvolix.security.crypto.digests;

/**
 * SHA-256 (FIPS 180-4), 32-byte hash; SHA224Digest reuses it with its own initial values.
 */
public class SHA256Digest extends BlockDigest
{
	private static final long serialVersionUID = 1L;

	private static final int[] K = {
		0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
		0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
		0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
		0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
		0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
		0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
		0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
		0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2 };

	private static final int[] IV256 = {
		0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 };

	/**
	 * Only read, never written, so a subclass can pass a shared static array.
	 */
	private final int[] iv;
	private final int outLen;
	private final int[] h = new int[8];
	private final int[] w = new int[64];

	public SHA256Digest()
	{
		this(IV256, 32);
	}

	/** Copy constructor: the new engine continues from the state of digest. */
	public SHA256Digest(SHA256Digest digest)
	{
		super(digest);
		// The iv array is shared rather than copied, which holds up because it is only read; w is
		// scratch refilled by each block.
		iv = digest.iv;
		outLen = digest.outLen;
		System.arraycopy(digest.h, 0, h, 0, h.length);
	}

	/** For the truncated variant: its initial values and output length in bytes. */
	SHA256Digest(int[] iv, int outLen)
	{
		super(64);
		this.iv = iv;
		this.outLen = outLen;
		// Needed here because BlockDigest leaves h zero.
		reset();
	}

	@Override
	public int getDigestLength()
	{
		return outLen;
	}

	@Override
	public void reset()
	{
		super.reset();
		System.arraycopy(iv, 0, h, 0, 8);
	}

	@Override
	public int doFinal(byte[] out, int off)
	{
		finish(8, false);
		// All 32 bytes are built first, so truncation is a plain prefix copy: with outLen 28 the
		// last state word is dropped.
		byte[] full = new byte[32];
		for (int i = 0; i < 8; i++)
			putIntBE(h[i], full, 4 * i);
		System.arraycopy(full, 0, out, off, outLen);
		reset();
		return outLen;
	}

	@Override
	protected void processBlock(byte[] in, int off)
	{
		for (int t = 0; t < 16; t++)
			w[t] = getIntBE(in, off + 4 * t);
		for (int t = 16; t < 64; t++)
		{
			int s0 = Integer.rotateRight(w[t - 15], 7) ^ Integer.rotateRight(w[t - 15], 18) ^ (w[t - 15] >>> 3);
			int s1 = Integer.rotateRight(w[t - 2], 17) ^ Integer.rotateRight(w[t - 2], 19) ^ (w[t - 2] >>> 10);
			w[t] = w[t - 16] + s0 + w[t - 7] + s1;
		}
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], hh = h[7];
		for (int t = 0; t < 64; t++)
		{
			int t1 = hh + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
				+ ((e & f) ^ (~e & g)) + K[t] + w[t];
			int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
				+ ((a & b) ^ (a & c) ^ (b & c));
			hh = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
		h[4] += e;
		h[5] += f;
		h[6] += g;
		h[7] += hh;
	}
}
