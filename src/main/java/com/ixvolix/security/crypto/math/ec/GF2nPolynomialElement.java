package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * An element of GF(2^m) in a polynomial basis: bit i of the value is the coefficient of x^i.
 */
public class GF2nPolynomialElement extends GF2nElement
{
	private GF2nPolynomialField mField;

	/**
	 * @param field the field
	 * @param value unsigned big-endian bytes of the polynomial; reduced if of degree m or more
	 */
	public GF2nPolynomialElement(GF2nPolynomialField field, byte[] value)
	{
		this(field, new BigInteger(1, value));
	}

	/**
	 * @param field the field
	 * @param value the polynomial (non-negative); reduced if of degree m or more
	 */
	public GF2nPolynomialElement(GF2nPolynomialField field, BigInteger value)
	{
		if (value.signum() < 0)
		{
			throw new IllegalArgumentException("Negative field element.");
		}
		mField = field;
		mDegree = field.getDegree();
		this.value = polyMod(value, field.getFieldPolynomial());
	}

	/** @return the element 1 of the field. */
	public static GF2nPolynomialElement ONE(GF2nPolynomialField field)
	{
		return new GF2nPolynomialElement(field, BigInteger.ONE);
	}

	GF2nPolynomialField getField()
	{
		return mField;
	}

	boolean sameField(GFElement other)
	{
		return (other instanceof GF2nPolynomialElement)
			&& ((GF2nPolynomialElement) other).mField.equals(mField);
	}

	public Object clone()
	{
		return new GF2nPolynomialElement(mField, value);
	}

	public boolean isOne()
	{
		return value.equals(BigInteger.ONE);
	}

	public void multiplyThisBy(GFElement factor)
	{
		if (!sameField(factor))
		{
			throw new DifferentFieldsException();
		}
		value = polyMod(polyMultiply(value, ((GF2nPolynomialElement) factor).value),
			mField.getFieldPolynomial());
	}

	public void squareThis()
	{
		value = polyMod(polySquare(value), mField.getFieldPolynomial());
	}

	/** @return this^(2^(m-1)), the square root. */
	public GF2nElement squareRoot()
	{
		GF2nPolynomialElement r = (GF2nPolynomialElement) clone();
		r.squareRootThis();
		return r;
	}

	public void squareRootThis()
	{
		for (int i = 1; i < mDegree; i++)
		{
			squareThis();
		}
	}

	/**
	 * @return the multiplicative inverse (extended Euclid in GF(2)[x]).
	 * @throws ArithmeticException for zero
	 */
	public GFElement invert()
	{
		if (isZero())
		{
			throw new ArithmeticException("Zero has no inverse.");
		}
		BigInteger u = value;
		BigInteger v = mField.getFieldPolynomial();
		BigInteger g1 = BigInteger.ONE;
		BigInteger g2 = BigInteger.ZERO;
		while (!u.equals(BigInteger.ONE))
		{
			int j = u.bitLength() - v.bitLength();
			if (j < 0)
			{
				BigInteger t = u;
				u = v;
				v = t;
				t = g1;
				g1 = g2;
				g2 = t;
				j = -j;
			}
			u = u.xor(v.shiftLeft(j));
			g1 = g1.xor(g2.shiftLeft(j));
		}
		return new GF2nPolynomialElement(mField, g1);
	}

	/** @return the multiplicative inverse of this element. */
	public GF2nPolynomialElement invertSquare()
	{
		return (GF2nPolynomialElement) invert();
	}
}
