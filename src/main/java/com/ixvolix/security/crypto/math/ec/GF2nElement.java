package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * An element of GF(2^m) held as a bit vector of m coordinates in a BigInteger. Subclasses fix the
 * basis; addition is XOR in both.
 */
public abstract class GF2nElement implements GFElement
{
	/** the coordinates, at most mDegree bits. */
	protected BigInteger value;

	/** the degree m of the field. */
	protected int mDegree;

	public abstract Object clone();

	/** @return the square root of this element. */
	public abstract GF2nElement squareRoot();

	/** Replaces this element by its square root. */
	public abstract void squareRootThis();

	/** @return true if other is an element of the same field as this. */
	abstract boolean sameField(GFElement other);

	public boolean isZero()
	{
		return value.signum() == 0;
	}

	public GFElement add(GFElement addend)
	{
		GF2nElement result = (GF2nElement) clone();
		result.addToThis(addend);
		return result;
	}

	public void addToThis(GFElement addend)
	{
		if (!sameField(addend))
		{
			throw new DifferentFieldsException();
		}
		value = value.xor(((GF2nElement) addend).value);
	}

	public GFElement subtract(GFElement subtrahend)
	{
		return add(subtrahend);
	}

	public void subtractFromThis(GFElement subtrahend)
	{
		addToThis(subtrahend);
	}

	public GFElement multiply(GFElement factor)
	{
		GF2nElement result = (GF2nElement) clone();
		result.multiplyThisBy(factor);
		return result;
	}

	public GFElement square()
	{
		GF2nElement result = (GF2nElement) clone();
		result.squareThis();
		return result;
	}

	public byte[] toByteArray()
	{
		return value.toByteArray();
	}

	public BigInteger toBigInteger()
	{
		return value;
	}

	public String toString(int radix)
	{
		return value.toString(radix);
	}

	public String toString()
	{
		return value.toString(16);
	}

	public boolean equals(Object other)
	{
		return (other instanceof GF2nElement) && sameField((GF2nElement) other)
			&& value.equals(((GF2nElement) other).value);
	}

	public int hashCode()
	{
		return value.hashCode() + mDegree;
	}

	/** Bits 0..15 spread to the even positions: the square of a polynomial of degree < 8. */
	private static final int[] SPREAD = new int[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			int r = 0;
			for (int j = 0; j < 8; j++)
			{
				if ((i & (1 << j)) != 0)
				{
					r |= 1 << (2 * j);
				}
			}
			SPREAD[i] = r;
		}
	}

	/**
	 * @return the square of a in GF(2)[x], without reduction.
	 */
	static BigInteger polySquare(BigInteger a)
	{
		byte[] in = a.toByteArray();
		byte[] out = new byte[2 * in.length];
		for (int i = 0; i < in.length; i++)
		{
			int s = SPREAD[in[i] & 0xFF];
			out[2 * i] = (byte) (s >>> 8);
			out[2 * i + 1] = (byte) s;
		}
		return new BigInteger(1, out);
	}

	/**
	 * @return the product of a and b in GF(2)[x], without reduction (4-bit window).
	 */
	static BigInteger polyMultiply(BigInteger a, BigInteger b)
	{
		if (a.signum() == 0 || b.signum() == 0)
		{
			return BigInteger.ZERO;
		}
		BigInteger[] t = new BigInteger[16];
		t[0] = BigInteger.ZERO;
		t[1] = a;
		for (int i = 2; i < 16; i += 2)
		{
			t[i] = t[i >> 1].shiftLeft(1);
			t[i + 1] = t[i].xor(a);
		}
		BigInteger r = BigInteger.ZERO;
		for (int i = (b.bitLength() + 3) & ~3; i > 0; i -= 4)
		{
			int nib = 0;
			for (int j = 0; j < 4; j++)
			{
				if (b.testBit(i - 4 + j))
				{
					nib |= 1 << j;
				}
			}
			r = r.shiftLeft(4).xor(t[nib]);
		}
		return r;
	}

	/**
	 * @return a mod f in GF(2)[x].
	 */
	static BigInteger polyMod(BigInteger a, BigInteger f)
	{
		int m = f.bitLength() - 1;
		BigInteger low = f.clearBit(m);
		while (a.bitLength() > m)
		{
			BigInteger hi = a.shiftRight(m);
			a = a.xor(hi.shiftLeft(m));
			if (low.bitCount() <= 5)
			{
				for (int k = low.bitLength() - 1; k >= 0; k--)
				{
					if (low.testBit(k))
					{
						a = a.xor(hi.shiftLeft(k));
					}
				}
			}
			else
			{
				a = a.xor(polyMultiply(hi, low));
			}
		}
		return a;
	}
}
