/*
 * Holds points of the binary curve and does their group arithmetic in affine coordinates: decoding
 * X9.62 octets, the on-curve check, negation, addition and doubling, with the inherited multiplyBy
 * driving doubleThis and addToThis. Every field operation goes through the private helpers mul,
 * sqr and inv, which branch on whether the curve reports an ONB, so each formula is written once
 * for both bases. Null coordinates mean the point at infinity.
 */
package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * A point of y^2 + xy = x^3 + ax^2 + b over GF(2^m). Coordinates in a normal basis are kept in
 * the X9.62 order (see {@link GF2nONBElement}).
 */
public class PointGF2n extends Point
{
	private static final long serialVersionUID = 1L;

	public PointGF2n(GF2nElement x, GF2nElement y, EllipticCurveGF2n e)
	{
		mE = e;
		mX = x;
		mY = y;
	}

	/**
	 * Decodes an X9.62 encoding (uncompressed, compressed or hybrid).
	 * @throws IllegalArgumentException for a malformed encoding or a point off the curve
	 */
	public PointGF2n(byte[] encoded, EllipticCurveGF2n e)
	{
		mE = e;
		int l = elementLength();
		// A lone zero byte is the infinity encoding, so returning here leaves mX and mY null.
		if (encoded.length == 1 && encoded[0] == 0)
		{
			return;
		}
		int type = encoded[0];
		// Types 2 and 3 carry only x, in 1 + l bytes with l = (m + 7) / 8 (m = 163 gives l = 21,
		// so 22 bytes); types 4, 6 and 7 carry x and y in 1 + 2l bytes (43). Anything else is
		// refused before any element is built.
		if (!((type == 2 || type == 3) && encoded.length == 1 + l)
			&& !((type == 4 || type == 6 || type == 7) && encoded.length == 1 + 2 * l))
		{
			throw new IllegalArgumentException("Invalid point encoding.");
		}
		GF2nElement x = e.element(new BigInteger(1, PointGFP.copy(encoded, 1, l)));
		GF2nElement y;
		if (type == 2 || type == 3)
		{
			// Type 3 asks for y bit 1 and type 2 for y bit 0.
			y = decompress(x, type == 3);
		}
		else
		{
			y = e.element(new BigInteger(1, PointGFP.copy(encoded, 1 + l, l)));
		}
		mX = x;
		mY = y;
		// The checks come after mX and mY are set because onCurve and yBit read those fields;
		// hybrid types 6 and 7 must also agree with the computed y bit.
		if (!onCurve() || (type >= 6 && yBit() != (type == 7)))
		{
			throw new IllegalArgumentException("Point is not on the curve.");
		}
	}

	/** @return y of the point with this x whose compressed bit is yBit. */
	private GF2nElement decompress(GF2nElement x, boolean yBit)
	{
		EllipticCurveGF2n e = (EllipticCurveGF2n) mE;
		int m = e.getM();
		// x = 0 is handled apart: y comes from b through m - 1 sqr steps and the requested bit is
		// ignored, matching yBit returning false for x = 0.
		if (x.isZero())
		{
			GF2nElement y = (GF2nElement) e.getB();
			for (int i = 1; i < m; i++)
			{
				y = sqr(y);
			}
			return y;
		}
		// Even m is refused here, so only odd m reaches the loop below.
		if ((m & 1) == 0)
		{
			throw new IllegalArgumentException("Compressed points need an odd m.");
		}
		// Dividing the curve equation by x^2 gives z^2 + z = beta with z = y / x and beta = x + a
		// + b / x^2.
		GF2nElement beta = (GF2nElement) x.add(e.getA()).add(mul(inv(sqr(x)), (GF2nElement) e.getB()));
		GF2nElement z = beta;
		// Runs (m - 1) / 2 rounds of z = z^4 + beta starting from beta; m = 163 gives 81 rounds.
		for (int i = 0; i < (m - 1) / 2; i++)
		{
			z = (GF2nElement) sqr(sqr(z)).add(beta);
		}
		// If z does not solve z^2 + z = beta, then no point has this x.
		if (!sqr(z).add(z).equals(beta))
		{
			throw new IllegalArgumentException("Point is not on the curve.");
		}
		// The two solutions are z and z + 1; the one whose bit 0 equals the requested bit is kept.
		if (z.toBigInteger().testBit(0) != yBit)
		{
			z = (GF2nElement) z.add(one());
		}
		return mul(x, z);
	}

	private boolean isONB()
	{
		return ((EllipticCurveGF2n) mE).isONB();
	}

	private GF2nElement one()
	{
		EllipticCurveGF2n e = (EllipticCurveGF2n) mE;
		// The field's one is all m low bits set in an ONB (m = 5 gives 31) and the integer 1
		// otherwise.
		return e.element(isONB() ? BigInteger.ONE.shiftLeft(e.getM()).subtract(BigInteger.ONE) : BigInteger.ONE);
	}

	private GF2nElement mul(GF2nElement a, GF2nElement b)
	{
		if (isONB())
		{
			return (GF2nElement) ((GF2nONBElement) a).mul(b);
		}
		return (GF2nElement) a.multiply(b);
	}

	private GF2nElement sqr(GF2nElement a)
	{
		return isONB() ? a.squareRoot() : (GF2nElement) a.square();
	}

	private GF2nElement inv(GF2nElement a)
	{
		if (isONB())
		{
			GF2nONBElement r = (GF2nONBElement) a.clone();
			r.reverseOrder();
			r = (GF2nONBElement) r.invert();
			r.reverseOrder();
			return r;
		}
		return (GF2nElement) a.invert();
	}

	/** @return true if the field has an optimal normal basis. */
	public boolean isGF2nONBField()
	{
		return isONB();
	}

	/** @return k times this point. */
	public Point mulGF2nOptimal(BigInteger k, EllipticCurveGF2n e)
	{
		return multiplyBy(k);
	}

	/** @return k times this point. */
	public Point mulGF2nPoly(BigInteger k, EllipticCurveGF2n e)
	{
		return multiplyBy(k);
	}

	public Object clone()
	{
		return new PointGF2n((GF2nElement) mX, (GF2nElement) mY, (EllipticCurveGF2n) mE);
	}

	protected int elementLength()
	{
		return (mE.getM() + 7) / 8;
	}

	protected boolean yBit()
	{
		GF2nElement x = (GF2nElement) mX;
		if (x.isZero())
		{
			return false;
		}
		// The compressed bit is bit 0 of y / x.
		return mul((GF2nElement) mY, inv(x)).toBigInteger().testBit(0);
	}

	public boolean onCurve()
	{
		if (isZero())
		{
			return true;
		}
		GF2nElement x = (GF2nElement) mX;
		GF2nElement y = (GF2nElement) mY;
		// Tests y^2 + xy = x^3 + ax^2 + b, with the right side factored as x^2 (x + a) + b.
		GFElement lhs = sqr(y).add(mul(x, y));
		GFElement rhs = mul(sqr(x), (GF2nElement) x.add(mE.getA())).add(mE.getB());
		return lhs.equals(rhs);
	}

	protected void negateThis()
	{
		if (!isZero())
		{
			// On this curve -(x, y) = (x, x + y), since addition in GF(2^m) is xor.
			mY = mY.add(mX);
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
			// This point takes other's coordinate objects rather than copies.
			mX = other.mX;
			mY = other.mY;
			return;
		}
		GF2nElement x1 = (GF2nElement) mX;
		GF2nElement y1 = (GF2nElement) mY;
		GF2nElement x2 = (GF2nElement) other.mX;
		GF2nElement y2 = (GF2nElement) other.mY;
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
		// Chord rule: l = (y1 + y2) / (x1 + x2), x3 = l^2 + l + x1 + x2 + a, y3 = l (x1 + x3) + x3
		// + y1.
		GF2nElement l = mul((GF2nElement) y1.add(y2), inv((GF2nElement) x1.add(x2)));
		GF2nElement x3 = (GF2nElement) sqr(l).add(l).add(x1).add(x2).add(mE.getA());
		// mY is computed before mX is overwritten, because the y formula still needs the old x1.
		mY = mul(l, (GF2nElement) x1.add(x3)).add(x3).add(y1);
		mX = x3;
	}

	protected void doubleThis()
	{
		if (isZero())
		{
			return;
		}
		GF2nElement x = (GF2nElement) mX;
		// A point with x = 0 is its own negative, so doubling it gives infinity.
		if (x.isZero())
		{
			mX = null;
			mY = null;
			return;
		}
		// Tangent rule: l = x + y / x, x3 = l^2 + l + a, y3 = x^2 + l x3 + x3.
		GF2nElement l = (GF2nElement) x.add(mul((GF2nElement) mY, inv(x)));
		GF2nElement x3 = (GF2nElement) sqr(l).add(l).add(mE.getA());
		mY = sqr(x).add(mul(l, x3)).add(x3);
		mX = x3;
	}
}
