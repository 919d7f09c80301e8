package com.ixvolix.security.crypto.digests;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;

/**
 * GOST 34.311-95 hash (identical to GOST R 34.11-94): 256-bit hash built on GOST 28147-89 with a
 * selectable S-box and a zero starting vector. Bytes are read as little-endian numbers, as in RFC
 * 5831.
 */
public class GOST34311Digest extends BlockDigest
{
	private static final long serialVersionUID = 1L;

	private static final int SIZE = 32;

	/** The constant C3 of the key generation, little-endian; C2 and C4 are zero. */
	private static final byte[] C3 = new byte[SIZE];
	static
	{
		String c3 = "ff00ffff000000ffff0000ff00ffff0000ff00ff00ff00ffff00ff00ff00ff00";
		for (int i = 0; i < SIZE; i++)
			C3[SIZE - 1 - i] = (byte) Integer.parseInt(c3.substring(2 * i, 2 * i + 2), 16);
	}

	private final int[] table;
	private final byte[] h = new byte[SIZE];
	private final byte[] sigma = new byte[SIZE];

	/** Uses the default S-box ("SBOX-1"). */
	public GOST34311Digest()
	{
		super(SIZE);
		this.table = GOST28147Cipher.expandSBox(null);
	}

	/**
	 * @param sBox the S-box, 128 bytes or 64 packed; null selects the default.
	 * @throws IllegalArgumentException if the S-box length is wrong.
	 */
	public GOST34311Digest(byte[] sBox)
	{
		super(SIZE);
		this.table = GOST28147Cipher.expandSBox(sBox);
	}

	/** Copy constructor: the new engine continues from the state of digest. */
	public GOST34311Digest(GOST34311Digest digest)
	{
		super(digest);
		this.table = digest.table;
		System.arraycopy(digest.h, 0, h, 0, SIZE);
		System.arraycopy(digest.sigma, 0, sigma, 0, SIZE);
	}

	@Override
	public int getDigestLength()
	{
		return SIZE;
	}

	public void update(byte[] in)
	{
		update(in, 0, in.length);
	}

	@Override
	public int doFinal(byte[] out, int off)
	{
		long byteCount = finishWithZeros();
		byte[] len = new byte[SIZE];
		long bits = byteCount << 3;
		for (int i = 0; i < 8; i++)
			len[i] = (byte) (bits >>> (8 * i));
		len[8] = (byte) (byteCount >>> 61);
		step(len, 0);
		step(sigma, 0);
		System.arraycopy(h, 0, out, off, SIZE);
		reset();
		return SIZE;
	}

	/** Finishes the hash and resets the engine. */
	public byte[] digest()
	{
		byte[] out = new byte[SIZE];
		doFinal(out, 0);
		return out;
	}

	/** Hashes in after the data fed so far, finishes and resets the engine. */
	public byte[] digest(byte[] in)
	{
		update(in);
		return digest();
	}

	@Override
	public void reset()
	{
		super.reset();
		java.util.Arrays.fill(h, (byte) 0);
		java.util.Arrays.fill(sigma, (byte) 0);
	}

	/** A message block: the step function and the control sum. */
	@Override
	protected void processBlock(byte[] m, int off)
	{
		step(m, off);
		int carry = 0;
		for (int i = 0; i < SIZE; i++)
		{
			carry += (sigma[i] & 0xff) + (m[off + i] & 0xff);
			sigma[i] = (byte) carry;
			carry >>>= 8;
		}
	}

	/** The step function H = f(H, M). */
	private void step(byte[] m, int off)
	{
		byte[] msg = new byte[SIZE];
		System.arraycopy(m, off, msg, 0, SIZE);
		byte[] u = h.clone();
		byte[] v = msg.clone();
		byte[] s = new byte[SIZE];
		for (int j = 0; j < 4; j++)
		{
			if (j > 0)
			{
				u = a(u);
				if (j == 2)
					for (int i = 0; i < SIZE; i++)
						u[i] ^= C3[i];
				v = a(a(v));
			}
			byte[] key = new byte[SIZE];
			for (int i = 0; i < 4; i++)
				for (int k = 0; k < 8; k++)
					key[4 * k + i] = (byte) (u[8 * i + k] ^ v[8 * i + k]);
			GOST28147Cipher.crypt(table, GOST28147Cipher.keyWords(key), true, h, 8 * j, s, 8 * j);
		}
		for (int i = 0; i < 12; i++)
			psi(s);
		for (int i = 0; i < SIZE; i++)
			s[i] ^= msg[i];
		psi(s);
		for (int i = 0; i < SIZE; i++)
			s[i] ^= h[i];
		for (int i = 0; i < 61; i++)
			psi(s);
		System.arraycopy(s, 0, h, 0, SIZE);
	}

	/** A(y4||y3||y2||y1) = (y1 xor y2)||y4||y3||y2, with y1 the first 8 bytes. */
	private static byte[] a(byte[] y)
	{
		byte[] r = new byte[SIZE];
		System.arraycopy(y, 8, r, 0, 24);
		for (int i = 0; i < 8; i++)
			r[24 + i] = (byte) (y[i] ^ y[8 + i]);
		return r;
	}

	/** psi on 16-bit words y16..y1: (y1^y2^y3^y4^y13^y16)||y16||..||y2, in place. */
	private static void psi(byte[] y)
	{
		byte lo = (byte) (y[0] ^ y[2] ^ y[4] ^ y[6] ^ y[24] ^ y[30]);
		byte hi = (byte) (y[1] ^ y[3] ^ y[5] ^ y[7] ^ y[25] ^ y[31]);
		System.arraycopy(y, 2, y, 0, 30);
		y[30] = lo;
		y[31] = hi;
	}
}
