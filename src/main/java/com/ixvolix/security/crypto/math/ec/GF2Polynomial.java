package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * A polynomial over GF(2) held as a bit vector: bit i is the coefficient of x^i.
 */
public class GF2Polynomial
{
	private BigInteger value;

	/**
	 * @param length number of coefficients (m + 1 for a reduction polynomial of degree m); higher
	 * bits are dropped
	 * @param words coefficients, 32 a word, word 0 bit 0 = x^0
	 */
	public GF2Polynomial(int length, int[] words)
	{
		BigInteger v = BigInteger.ZERO;
		for (int i = words.length - 1; i >= 0; i--)
		{
			v = v.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
		}
		value = cut(v, length);
	}

	/**
	 * @param length number of coefficients (m + 1 for a reduction polynomial of degree m); higher
	 * bits are dropped
	 * @param bits coefficients, bit i = x^i
	 */
	public GF2Polynomial(int length, BigInteger bits)
	{
		value = cut(bits, length);
	}

	private static BigInteger cut(BigInteger v, int length)
	{
		return v.and(BigInteger.ONE.shiftLeft(length).subtract(BigInteger.ONE));
	}

	BigInteger toBigInteger()
	{
		return value;
	}
}
