package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * GF(2^m) in an optimal normal basis {b, b^2, b^4, ..., b^(2^(m-1))} of type I (p = m + 1 prime,
 * b a primitive p-th root of unity g) or type II (p = 2m + 1 prime, b = g + 1/g). Products are
 * formed on polynomials in g modulo g^p - 1.
 */
public class GF2nONBField
{
	private int mDegree;

	/** order of the root of unity g. */
	private int p;

	/** true for type II (b = g + 1/g). */
	private boolean typeII;

	/** exps[i] = 2^i mod p: b^(2^i) is g^exps[i] (+ g^-exps[i] for type II). */
	private int[] exps;

	/**
	 * @param m degree of the field
	 * @throws NoSuchBasisException if GF(2^m) has no optimal normal basis of type I or II
	 */
	public GF2nONBField(int m)
	{
		mDegree = m;
		if (covers(2 * m + 1, m, true))
		{
			p = 2 * m + 1;
			typeII = true;
		}
		else if (covers(m + 1, m, false))
		{
			p = m + 1;
			typeII = false;
		}
		else
		{
			throw new NoSuchBasisException("degree " + m);
		}
		exps = new int[m];
		for (int i = 0, e = 1; i < m; i++, e = (e << 1) % p)
		{
			exps[i] = e;
		}
	}

	/** @return true if q is prime and the 2^i (and -2^i), i < m, give every nonzero residue. */
	private static boolean covers(int q, int m, boolean withNegatives)
	{
		for (int d = 2; d * d <= q; d++)
		{
			if (q % d == 0)
			{
				return false;
			}
		}
		boolean[] seen = new boolean[q];
		int count = 0;
		for (int i = 0, e = 1; i < m; i++, e = (e << 1) % q)
		{
			if (!seen[e])
			{
				seen[e] = true;
				count++;
			}
			if (withNegatives && !seen[q - e])
			{
				seen[q - e] = true;
				count++;
			}
		}
		return count == q - 1;
	}

	public int getDegree()
	{
		return mDegree;
	}

	/** @return the product of two coordinate vectors (bit i = coefficient of b^(2^i)). */
	BigInteger multiply(BigInteger a, BigInteger b)
	{
		BigInteger r = GF2nElement.polyMultiply(toRoots(a), toRoots(b));
		BigInteger mask = BigInteger.ONE.shiftLeft(p).subtract(BigInteger.ONE);
		r = r.and(mask).xor(r.shiftRight(p));
		if (r.testBit(0))
		{
			// 1 = g + g^2 + ... + g^(p-1) in the field
			r = r.xor(mask);
		}
		BigInteger c = BigInteger.ZERO;
		for (int i = 0; i < mDegree; i++)
		{
			if (r.testBit(exps[i]))
			{
				c = c.setBit(i);
			}
		}
		return c;
	}

	private BigInteger toRoots(BigInteger a)
	{
		byte[] bits = new byte[(p + 8) / 8];
		for (int i = a.getLowestSetBit(); i >= 0 && i < mDegree; i++)
		{
			if (a.testBit(i))
			{
				setBit(bits, exps[i]);
				if (typeII)
				{
					setBit(bits, p - exps[i]);
				}
			}
		}
		return new BigInteger(1, bits);
	}

	private static void setBit(byte[] bits, int i)
	{
		bits[bits.length - 1 - (i >> 3)] |= (byte) (1 << (i & 7));
	}

	public boolean equals(Object other)
	{
		return (other instanceof GF2nONBField) && ((GF2nONBField) other).mDegree == mDegree;
	}

	public int hashCode()
	{
		return mDegree;
	}
}
