package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;
import java.security.spec.ECFieldF2m;

/**
 * The curve y^2 + xy = x^3 + ax^2 + b over GF(2^m), in a polynomial or an optimal normal basis.
 */
public class EllipticCurveGF2n extends EllipticCurve
{
	private static final long serialVersionUID = 1L;

	private int mDegree;

	/** the field of a polynomial basis, else null. */
	private GF2nPolynomialField polyField;

	/** the field of a normal basis, else null. */
	private GF2nONBField onbField;

	public EllipticCurveGF2n(GF2nPolynomialElement a, GF2nPolynomialElement b, int m)
	{
		this(a, b, a.getField());
	}

	public EllipticCurveGF2n(GF2nONBElement a, GF2nONBElement b, int m)
	{
		this(a, b, a.getField());
	}

	public EllipticCurveGF2n(GF2nPolynomialElement a, GF2nPolynomialElement b, GF2nPolynomialField field)
	{
		polyField = field;
		init(a, b, field.getDegree());
	}

	public EllipticCurveGF2n(GF2nONBElement a, GF2nONBElement b, GF2nONBField field)
	{
		onbField = field;
		init(a, b, field.getDegree());
	}

	/**
	 * @param field the field; a normal basis if it has no reduction polynomial
	 * @param a the coefficient a
	 * @param b the coefficient b
	 */
	public EllipticCurveGF2n(ECFieldF2m field, BigInteger a, BigInteger b)
	{
		int m = field.getM();
		mDegree = m;
		BigInteger rp = field.getReductionPolynomial();
		if (rp != null)
		{
			polyField = new GF2nPolynomialField(m, new GF2Polynomial(m + 1, rp));
		}
		else
		{
			onbField = new GF2nONBField(m);
		}
		init(element(a), element(b), m);
	}

	private void init(GF2nElement a, GF2nElement b, int m)
	{
		mA = a;
		mB = b;
		mDegree = m;
		mQ = BigInteger.ONE.shiftLeft(m);
	}

	public int getM()
	{
		return mDegree;
	}

	/** @return true if the field has an optimal normal basis. */
	boolean isONB()
	{
		return onbField != null;
	}

	/**
	 * @return the field element with the given coordinates
	 * @throws IllegalArgumentException if value is negative or longer than m bits
	 */
	GF2nElement element(BigInteger value)
	{
		if (value.signum() < 0 || value.bitLength() > mDegree)
		{
			throw new IllegalArgumentException("Field element is not of length m bits.");
		}
		if (onbField != null)
		{
			return new GF2nONBElement(onbField, value);
		}
		return new GF2nPolynomialElement(polyField, value);
	}

	public String toString()
	{
		return "EllipticCurveGF2n [m: " + mDegree + ", a: " + mA.toBigInteger().toString(16)
			+ ", b: " + mB.toBigInteger().toString(16) + "]";
	}
}
