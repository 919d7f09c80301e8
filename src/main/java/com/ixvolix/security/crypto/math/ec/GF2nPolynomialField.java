package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * GF(2^m) in a polynomial basis: elements are polynomials of degree below m reduced modulo an
 * irreducible polynomial of degree m, usually a trinomial or a pentanomial.
 */
public class GF2nPolynomialField
{
	private int mDegree;

	/** the reduction polynomial, bit i = x^i. */
	private BigInteger fieldPolynomial;

	/**
	 * @param m degree of the field
	 * @param polynomial reduction polynomial of degree m
	 */
	public GF2nPolynomialField(int m, GF2Polynomial polynomial)
	{
		BigInteger f = polynomial.toBigInteger();
		if (f == null || f.signum() == 0)
		{
			throw new PolynomialIsZeroException();
		}
		if (f.bitLength() != m + 1 || !f.testBit(0))
		{
			throw new PolynomialIsNotIrreducibleException();
		}
		mDegree = m;
		fieldPolynomial = f;
	}

	/**
	 * Picks the reduction polynomial as X9.62 does: the trinomial x^m + x^k + 1 with the least k,
	 * else the pentanomial x^m + x^k3 + x^k2 + x^k1 + 1 with the least k3, then k2, then k1.
	 * @param m degree of the field
	 */
	public GF2nPolynomialField(int m)
	{
		mDegree = m;
		BigInteger top = BigInteger.ONE.setBit(m);
		for (int k = 1; k < m; k++)
		{
			BigInteger f = top.setBit(k);
			if (isIrreducible(f))
			{
				fieldPolynomial = f;
				return;
			}
		}
		for (int k3 = 3; k3 < m; k3++)
		{
			for (int k2 = 2; k2 < k3; k2++)
			{
				for (int k1 = 1; k1 < k2; k1++)
				{
					BigInteger f = top.setBit(k1).setBit(k2).setBit(k3);
					if (isIrreducible(f))
					{
						fieldPolynomial = f;
						return;
					}
				}
			}
		}
		throw new PolynomialIsNotIrreducibleException();
	}

	/** Rabin's test: x^(2^m) = x mod f, and gcd(x^(2^(m/q)) - x, f) = 1 for each prime q | m. */
	private static boolean isIrreducible(BigInteger f)
	{
		int m = f.bitLength() - 1;
		BigInteger x = BigInteger.valueOf(2);
		BigInteger t = x;
		BigInteger[] powers = new BigInteger[m + 1];
		for (int i = 1; i <= m; i++)
		{
			t = GF2nElement.polyMod(GF2nElement.polySquare(t), f);
			powers[i] = t;
		}
		if (!t.equals(x))
		{
			return false;
		}
		for (int q = 2; q <= m; q++)
		{
			if (m % q == 0 && isPrime(q))
			{
				if (!gcd(powers[m / q].xor(x), f).equals(BigInteger.ONE))
				{
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isPrime(int q)
	{
		for (int d = 2; d * d <= q; d++)
		{
			if (q % d == 0)
			{
				return false;
			}
		}
		return true;
	}

	private static BigInteger gcd(BigInteger a, BigInteger b)
	{
		while (b.signum() != 0)
		{
			BigInteger r = (b.bitLength() > 1) ? GF2nElement.polyMod(a, b) : BigInteger.ZERO;
			a = b;
			b = r;
		}
		return a;
	}

	public int getDegree()
	{
		return mDegree;
	}

	BigInteger getFieldPolynomial()
	{
		return fieldPolynomial;
	}

	/** @return true if the reduction polynomial is a trinomial. */
	public boolean isTrinomial()
	{
		return fieldPolynomial.bitCount() == 3;
	}

	/** @return the middle exponent k of the trinomial x^m + x^k + 1. */
	public int getTc()
	{
		return fieldPolynomial.clearBit(mDegree).clearBit(0).getLowestSetBit();
	}

	/** @return the middle exponents {k1, k2, k3} of a pentanomial, ascending. */
	public int[] getPc()
	{
		BigInteger mid = fieldPolynomial.clearBit(mDegree).clearBit(0);
		int[] pc = new int[3];
		for (int i = 0; i < 3; i++)
		{
			pc[i] = mid.getLowestSetBit();
			mid = mid.clearBit(pc[i]);
		}
		return pc;
	}

	public boolean equals(Object other)
	{
		return (other instanceof GF2nPolynomialField)
			&& fieldPolynomial.equals(((GF2nPolynomialField) other).fieldPolynomial);
	}

	public int hashCode()
	{
		return fieldPolynomial.hashCode();
	}
}
