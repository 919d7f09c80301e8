package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * A polynomial over GF(2) held as a bit vector: bit i is the coefficient of x^i.
 */
public class GF2Polynomial
{
	/** number of coefficients (degree + 1 for a reduction polynomial). */
	private int len;

	private BigInteger value;

	/**
	 * @param length number of coefficients
	 * @param words coefficients, 32 a word, word 0 bit 0 = x^0
	 */
	public GF2Polynomial(int length, int[] words)
	{
		len = length;
		BigInteger v = BigInteger.ZERO;
		for (int i = words.length - 1; i >= 0; i--)
		{
			v = v.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
		}
		value = v;
	}

	/**
	 * @param length number of coefficients
	 * @param bits coefficients, bit i = x^i
	 */
	public GF2Polynomial(int length, BigInteger bits)
	{
		len = length;
		value = bits;
	}

	int getLength()
	{
		return len;
	}

	BigInteger toBigInteger()
	{
		return value;
	}
}
