package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * An element of GF(2^m) in an optimal normal basis. In this element's own coordinate order bit i
 * is the coefficient of b^(2^i), so squaring is a cyclic shift towards the high end and one is
 * all ones. X9.62 and DSTU 4145 write the coordinates the other way round (b first, as the high
 * bit): {@link #mul} and {@link #reverseOrder} serve that order.
 */
public class GF2nONBElement extends GF2nElement
{
	private GF2nONBField mField;

	/**
	 * @param field the field
	 * @param value the m coordinates (non-negative, at most m bits)
	 */
	public GF2nONBElement(GF2nONBField field, BigInteger value)
	{
		mField = field;
		mDegree = field.getDegree();
		if (value.signum() < 0 || value.bitLength() > mDegree)
		{
			throw new IllegalArgumentException("Field element is not of length m bits.");
		}
		this.value = value;
	}

	/**
	 * @param field the field
	 * @param value unsigned big-endian bytes of the m coordinates
	 */
	public GF2nONBElement(GF2nONBField field, byte[] value)
	{
		this(field, new BigInteger(1, value));
	}

	/** @return the element 1 (all coordinates set). */
	public static GF2nONBElement ONE(GF2nONBField field)
	{
		return new GF2nONBElement(field, mask(field.getDegree()));
	}

	private static BigInteger mask(int m)
	{
		return BigInteger.ONE.shiftLeft(m).subtract(BigInteger.ONE);
	}

	GF2nONBField getField()
	{
		return mField;
	}

	boolean sameField(GFElement other)
	{
		return (other instanceof GF2nONBElement) && ((GF2nONBElement) other).mDegree == mDegree;
	}

	public Object clone()
	{
		return new GF2nONBElement(mField, value);
	}

	public boolean isOne()
	{
		return value.equals(mask(mDegree));
	}

	public void assignZero()
	{
		value = BigInteger.ZERO;
	}

	/** Reverses the order of the m coordinates in place. */
	public void reverseOrder()
	{
		BigInteger r = BigInteger.ZERO;
		for (int i = value.getLowestSetBit(); i >= 0 && i < mDegree; i++)
		{
			if (value.testBit(i))
			{
				r = r.setBit(mDegree - 1 - i);
			}
		}
		value = r;
	}

	public void multiplyThisBy(GFElement factor)
	{
		if (!sameField(factor))
		{
			throw new DifferentFieldsException();
		}
		value = mField.multiply(value, ((GF2nONBElement) factor).value);
	}

	/**
	 * Product of elements written in the reversed (X9.62, DSTU 4145) coordinate order.
	 * @return this * factor in that order
	 */
	public GFElement mul(GFElement factor)
	{
		GF2nONBElement a = (GF2nONBElement) clone();
		GF2nONBElement b = (GF2nONBElement) ((GF2nONBElement) factor).clone();
		a.reverseOrder();
		b.reverseOrder();
		a.multiplyThisBy(b);
		a.reverseOrder();
		return a;
	}

	/** Squares in place: cyclic shift towards the high end. */
	public void squareThis()
	{
		value = rotate(value, 1);
	}

	public void squareRootThis()
	{
		value = rotate(value, mDegree - 1);
	}

	public GF2nElement squareRoot()
	{
		GF2nONBElement r = (GF2nONBElement) clone();
		r.squareRootThis();
		return r;
	}

	private BigInteger rotate(BigInteger v, int k)
	{
		return v.shiftLeft(k).or(v.shiftRight(mDegree - k)).and(mask(mDegree));
	}

	/**
	 * @return the inverse, this^(2^m - 2), through the Itoh-Tsujii addition chain.
	 * @throws ArithmeticException for zero
	 */
	public GFElement invert()
	{
		if (isZero())
		{
			throw new ArithmeticException("Zero has no inverse.");
		}
		int t = mDegree - 1;
		// r = this^(2^k - 1)
		BigInteger r = value;
		int k = 1;
		for (int i = 31 - Integer.numberOfLeadingZeros(t) - 1; i >= 0; i--)
		{
			r = mField.multiply(r, rotate(r, k));
			k <<= 1;
			if ((t & (1 << i)) != 0)
			{
				r = mField.multiply(rotate(r, 1), value);
				k++;
			}
		}
		return new GF2nONBElement(mField, rotate(r, 1));
	}
}
