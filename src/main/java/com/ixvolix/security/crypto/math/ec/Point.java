package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.util.Hex;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A point of an elliptic curve in affine coordinates; the point at infinity has none.
 */
public abstract class Point implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	/** X9.62 point encoding formats for {@link #EC2OSP(int)}. */
	public static final int ENCODING_TYPE_UNCOMPRESSED = 0;
	public static final int ENCODING_TYPE_COMPRESSED = 1;
	public static final int ENCODING_TYPE_HYBRID = 2;

	/** the curve this point lies on. */
	protected EllipticCurve mE;

	/** the affine x coordinate, null at infinity. */
	protected GFElement mX;

	/** the affine y coordinate, null at infinity. */
	protected GFElement mY;

	public abstract Object clone();

	/** @return true if the coordinates satisfy the curve equation. */
	public abstract boolean onCurve();

	/** Adds other to this point in place. */
	public abstract void addToThis(Point other);

	/** Doubles this point in place. */
	protected abstract void doubleThis();

	/** Replaces this point by its negative. */
	protected abstract void negateThis();

	/** @return the bit that selects y in the compressed encoding. */
	protected abstract boolean yBit();

	/** @return the size in bytes of an encoded field element. */
	protected abstract int elementLength();

	public GFElement getX()
	{
		return mX;
	}

	public GFElement getY()
	{
		return mY;
	}

	public GFElement getXAffin()
	{
		return mX;
	}

	public GFElement getYAffin()
	{
		return mY;
	}

	/** @return true for the point at infinity. */
	public boolean isZero()
	{
		return mX == null;
	}

	public EllipticCurve getE()
	{
		return mE;
	}

	public EllipticCurve getEllipticCurve()
	{
		return mE;
	}

	/**
	 * @return k times this point, a new point (double and add from the top bit of k)
	 */
	public Point multiplyBy(BigInteger k)
	{
		Point base = (Point) clone();
		if (k.signum() < 0)
		{
			base.negateThis();
			k = k.negate();
		}
		Point r = (Point) clone();
		r.mX = null;
		r.mY = null;
		for (int i = k.bitLength() - 1; i >= 0; i--)
		{
			r.doubleThis();
			if (k.testBit(i))
			{
				r.addToThis(base);
			}
		}
		return r;
	}

	/** @return the X9.62 compressed encoding. */
	public byte[] encodeCompressed()
	{
		return EC2OSP(ENCODING_TYPE_COMPRESSED);
	}

	/** @return the X9.62 uncompressed encoding 04 || X || Y. */
	public byte[] getEncoded()
	{
		return EC2OSP(ENCODING_TYPE_UNCOMPRESSED);
	}

	/**
	 * X9.62 point to octet string conversion.
	 * @param format 0 uncompressed, 1 compressed, 2 hybrid
	 * @return the encoding; a single zero byte for infinity
	 */
	public byte[] EC2OSP(int format)
	{
		if (isZero())
		{
			return new byte[1];
		}
		int l = elementLength();
		byte[] x = toOctets(mX.toBigInteger(), l);
		if (format == ENCODING_TYPE_COMPRESSED)
		{
			byte[] r = new byte[1 + l];
			r[0] = (byte) (yBit() ? 3 : 2);
			System.arraycopy(x, 0, r, 1, l);
			return r;
		}
		if (format != ENCODING_TYPE_UNCOMPRESSED && format != ENCODING_TYPE_HYBRID)
		{
			throw new IllegalArgumentException("Unknown point format: " + format);
		}
		byte[] r = new byte[1 + 2 * l];
		r[0] = (byte) (format == ENCODING_TYPE_UNCOMPRESSED ? 4 : (yBit() ? 7 : 6));
		System.arraycopy(x, 0, r, 1, l);
		System.arraycopy(toOctets(mY.toBigInteger(), l), 0, r, 1 + l, l);
		return r;
	}

	static byte[] toOctets(BigInteger v, int l)
	{
		byte[] b = v.toByteArray();
		byte[] r = new byte[l];
		int n = Math.min(b.length, l);
		System.arraycopy(b, b.length - n, r, l - n, n);
		return r;
	}

	/**
	 * X9.62 octet string to point conversion; the point must lie on the curve.
	 * @throws IllegalArgumentException for a malformed encoding or a point off the curve
	 */
	public static Point OS2ECP(byte[] encoded, EllipticCurve curve)
	{
		if (curve instanceof EllipticCurveGFP)
		{
			return new PointGFP(encoded, (EllipticCurveGFP) curve);
		}
		return new PointGF2n(encoded, (EllipticCurveGF2n) curve);
	}

	/** Decodes a point of the curve of the given parameters. */
	public static Point OS2ECP(byte[] encoded, ECParameterSpec params)
	{
		return OS2ECP(encoded, params.getEllipticCurve());
	}

	/**
	 * Decodes a GOST R 34.10-2001 public key: X || Y, each little-endian, on the curve of the
	 * parameters' public key parameter set.
	 */
	public static Point OS2ECP(byte[] encoded, ECGostR3410ParameterSpec params)
	{
		ECDomainParameters dp = (ECDomainParameters) ECRegistry.getAlgParamSpec(params.getPublicKeyParamSet());
		if (dp == null)
		{
			throw new IllegalArgumentException("Unknown curve: " + params.getPublicKeyParamSet());
		}
		int l = encoded.length / 2;
		byte[] r = new byte[1 + 2 * l];
		r[0] = 4;
		for (int i = 0; i < l; i++)
		{
			r[l - i] = encoded[i];
			r[2 * l - i] = encoded[l + i];
		}
		return OS2ECP(r, dp.getE());
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof Point))
		{
			return false;
		}
		Point p = (Point) other;
		if (isZero() || p.isZero())
		{
			return isZero() && p.isZero();
		}
		return mX.equals(p.mX) && mY.equals(p.mY);
	}

	public int hashCode()
	{
		return isZero() ? 0 : mX.hashCode() + 31 * mY.hashCode();
	}

	public String toString()
	{
		if (isZero())
		{
			return "Point [infinity]";
		}
		return "Point [\n  x: " + Hex.encodeWithSpace(toOctets(mX.toBigInteger(), elementLength()))
			+ "\n  y: " + Hex.encodeWithSpace(toOctets(mY.toBigInteger(), elementLength())) + "\n]";
	}
}
