/*
 * Stores a prime-field curve's a, b and p directly in the shared base fields, and derives its
 * element size from p.
 */
package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * The curve y^2 = x^3 + ax + b over GF(p).
 */
public class EllipticCurveGFP extends EllipticCurve
{
	private static final long serialVersionUID = 1L;

	public EllipticCurveGFP(GFPElement a, GFPElement b, BigInteger p)
	{
		mA = a;
		mB = b;
		// Since mQ holds p itself, the base class's equals and hashCode compare primes.
		mQ = p;
	}

	public int getM()
	{
		return mQ.bitLength();
	}

	public String toString()
	{
		return "EllipticCurveGFP [p: " + mQ.toString(16) + ", a: " + mA.toBigInteger().toString(16)
			+ ", b: " + mB.toBigInteger().toString(16) + "]";
	}
}
