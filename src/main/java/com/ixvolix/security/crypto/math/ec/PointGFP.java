/*
 * Holds points of the prime curve and does their group arithmetic in affine coordinates, using
 * BigInteger mod p: decoding X9.62 octets, the on-curve check, negation, addition and doubling.
 * Addition and doubling each find a slope and hand it to set, which writes the new coordinates.
 * The inherited multiplyBy drives doubleThis and addToThis, and null coordinates mean infinity.
 */
package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * A point of y^2 = x^3 + ax + b over GF(p).
 */
public class PointGFP extends Point
{
	private static final long serialVersionUID = 1L;

	public PointGFP(GFPElement x, GFPElement y, EllipticCurveGFP e)
	{
		mE = e;
		mX = x;
		mY = y;
	}

	/**
	 * Decodes an X9.62 encoding (uncompressed, compressed or hybrid).
	 * @throws IllegalArgumentException for a malformed encoding or a point off the curve
	 */
	public PointGFP(byte[] encoded, EllipticCurveGFP e)
	{
		mE = e;
		BigInteger p = e.getQ();
		// l is the byte length of p, so a 256-bit p gives 32.
		int l = elementLength();
		if (encoded.length == 1 && encoded[0] == 0)
		{
			return;
		}
		int type = encoded[0];
		if (!((type == 2 || type == 3) && encoded.length == 1 + l)
			&& !((type == 4 || type == 6 || type == 7) && encoded.length == 1 + 2 * l))
		{
			throw new IllegalArgumentException("Invalid point encoding.");
		}
		BigInteger x = new BigInteger(1, copy(encoded, 1, l));
		BigInteger y;
		if (type == 2 || type == 3)
		{
			// For the compressed form y is a square root of (x^2 + a) x + b mod p; a null root
			// means that value is not a square, so no point has this x.
			check(x, p);
			GFPElement rhs = new GFPElement(x.multiply(x).add(e.getA().toBigInteger()).multiply(x)
				.add(e.getB().toBigInteger()).mod(p), p);
			GFPElement root = rhs.squareRoot();
			if (root == null)
			{
				throw new IllegalArgumentException("Point is not on the curve.");
			}
			y = root.toBigInteger();
			// The other root is p - y, which has the opposite parity for odd p; the mod keeps y =
			// 0 at 0. For example, with p = 7 and root 3, type 2 takes 7 - 3 = 4.
			if (y.testBit(0) != (type == 3))
			{
				y = p.subtract(y).mod(p);
			}
		}
		else
		{
			y = new BigInteger(1, copy(encoded, 1 + l, l));
			// Both coordinates must lie below p; hybrid types 6 and 7 must also carry y's parity
			// in the type.
			check(x, p);
			check(y, p);
			if (type != 4 && y.testBit(0) != (type == 7))
			{
				throw new IllegalArgumentException("Invalid hybrid point encoding.");
			}
		}
		mX = new GFPElement(x, p);
		mY = new GFPElement(y, p);
		// Every encoding form ends with the same curve check.
		if (!onCurve())
		{
			throw new IllegalArgumentException("Point is not on the curve.");
		}
	}

	static byte[] copy(byte[] src, int off, int len)
	{
		byte[] r = new byte[len];
		System.arraycopy(src, off, r, 0, len);
		return r;
	}

	private static void check(BigInteger v, BigInteger p)
	{
		if (v.compareTo(p) >= 0)
		{
			throw new IllegalArgumentException("Coordinate is not in [0, p-1].");
		}
	}

	public Object clone()
	{
		// The clone shares this point's element objects; this class only ever replaces mX and mY,
		// never changes an element.
		PointGFP r = new PointGFP(null, null, (EllipticCurveGFP) mE);
		r.mX = mX;
		r.mY = mY;
		return r;
	}

	protected int elementLength()
	{
		return (mE.getQ().bitLength() + 7) / 8;
	}

	protected boolean yBit()
	{
		return mY.toBigInteger().testBit(0);
	}

	public boolean onCurve()
	{
		if (isZero())
		{
			return true;
		}
		BigInteger p = mE.getQ();
		BigInteger x = mX.toBigInteger();
		BigInteger y = mY.toBigInteger();
		BigInteger rhs = x.multiply(x).add(mE.getA().toBigInteger()).multiply(x).add(mE.getB().toBigInteger());
		// Subtracting before the single mod decides whether y^2 equals x^3 + ax + b mod p.
		return y.multiply(y).subtract(rhs).mod(p).signum() == 0;
	}

	protected void negateThis()
	{
		if (!isZero())
		{
			// -y is (p - y) mod p, so y = 0 stays 0.
			mY = new GFPElement(mE.getQ().subtract(mY.toBigInteger()).mod(mE.getQ()), mE.getQ());
		}
	}

	public void addToThis(Point other)
	{
		if (other.isZero())
		{
			return;
		}
		if (isZero())
		{
			mX = other.mX;
			mY = other.mY;
			return;
		}
		BigInteger p = mE.getQ();
		BigInteger x1 = mX.toBigInteger();
		BigInteger y1 = mY.toBigInteger();
		BigInteger x2 = other.mX.toBigInteger();
		BigInteger y2 = other.mY.toBigInteger();
		// Equal x means other is either this point, which is doubled, or its negative, which gives
		// infinity.
		if (x1.equals(x2))
		{
			if (y1.equals(y2))
			{
				doubleThis();
			}
			else
			{
				mX = null;
				mY = null;
			}
			return;
		}
		// The slope is (y2 - y1) / (x2 - x1) mod p; here x1 differs from x2, so the inverse exists
		// for prime p.
		BigInteger l = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p)).mod(p);
		set(l, x1, y1, x2);
	}

	protected void doubleThis()
	{
		if (isZero())
		{
			return;
		}
		BigInteger p = mE.getQ();
		BigInteger x = mX.toBigInteger();
		BigInteger y = mY.toBigInteger();
		// y = 0 gives a vertical tangent where 2y has no inverse, so the result is infinity.
		if (y.signum() == 0)
		{
			mX = null;
			mY = null;
			return;
		}
		// The tangent slope is (3x^2 + a) / (2y) mod p.
		BigInteger l = x.multiply(x).multiply(BigInteger.valueOf(3)).add(mE.getA().toBigInteger())
			.multiply(y.shiftLeft(1).modInverse(p)).mod(p);
		set(l, x, y, x);
	}

	/** x3 = l^2 - x1 - x2, y3 = l(x1 - x3) - y1. */
	private void set(BigInteger l, BigInteger x1, BigInteger y1, BigInteger x2)
	{
		BigInteger p = mE.getQ();
		// The mod brings negative results back into range, e.g. with p = 7, l = 2, x1 = x2 = 1 and
		// y1 = 3: x3 = 4 - 2 = 2, and y3 = 2(1 - 2) - 3 = -5, which becomes 2.
		BigInteger x3 = l.multiply(l).subtract(x1).subtract(x2).mod(p);
		BigInteger y3 = l.multiply(x1.subtract(x3)).subtract(y1).mod(p);
		mX = new GFPElement(x3, p);
		mY = new GFPElement(y3, p);
	}
}
