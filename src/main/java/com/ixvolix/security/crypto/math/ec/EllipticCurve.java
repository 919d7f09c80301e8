package com.ixvolix.security.crypto.math.ec;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * An elliptic curve over a finite field, given by its coefficients a and b.
 */
public abstract class EllipticCurve implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** the coefficient a. */
	protected GFElement mA;

	/** the coefficient b. */
	protected GFElement mB;

	/** the order of the field: p, or 2^m. */
	protected BigInteger mQ;

	public GFElement getA()
	{
		return mA;
	}

	public GFElement getB()
	{
		return mB;
	}

	/** @return the order of the underlying field (p or 2^m). */
	public BigInteger getQ()
	{
		return mQ;
	}

	/** @return the size of a field element in bits. */
	public abstract int getM();

	public boolean equals(Object other)
	{
		if (other == null || other.getClass() != getClass())
		{
			return false;
		}
		EllipticCurve e = (EllipticCurve) other;
		return mQ.equals(e.mQ) && mA.equals(e.mA) && mB.equals(e.mB);
	}

	public int hashCode()
	{
		return mQ.hashCode() + mA.hashCode() + mB.hashCode();
	}
}
