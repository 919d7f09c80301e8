package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.Hex;

import java.math.BigInteger;

/**
 * This class implements elements of a Galois Field GF(p) which can be used
 * for <code>GFElement</code> objects in <code>GF</code>.
 */
public class GFPElement implements GFElement
{
	/** the value of this element. */
	private BigInteger mValue;

	/** the prime of this field. */
	private BigInteger mP;

	private static final BigInteger ONE = BigInteger.ONE;

	/**
	 * Public constructor. Use only if you are sure about the 
	 * input parameters.
	 * @param value   mValue of this element.
	 * @param p       prime number of the field.
	 */
	public GFPElement(BigInteger value, BigInteger p)
	{
		// Only bit lengths are compared, so with p = 11 (4 bits) the value 15 is still accepted;
		// callers must pass values already in [0, p).
		if (value.bitLength() > p.bitLength())
		{
			throw new IllegalArgumentException("GFPElement: element " +
				"bitLength out of range ( > p ).");
		}
		mValue = value;
		mP = p;
	}

	/**
	 * Constructs a new <code>GFPElement</code> object using a byte[] to
	 * convert to BigInteger. Use only if you are sure about the
	 * input parameters.
	 * @param value     value of this element.
	 * @param p         prime number of the field.
	 */
	public GFPElement(byte[] value, BigInteger p)
	{
		// Signum 1 reads the bytes as an unsigned magnitude, so a leading 0x80 byte does not give
		// a negative value.
		mValue = new BigInteger(1, value);
		if (mValue.bitLength() > p.bitLength())
		{
			throw new IllegalArgumentException("GFPElement: element " +
				"bitLength out of range ( > p ).");
		}
		mP = p;
	}

	/**
	 * Constructs a new <code>GFPElement</code> object using another.
	 * @param a the <code>GFPElement</code> from which to create this.
	 */
	public GFPElement(GFPElement a)
	{
		// Sharing the references is enough because BigInteger is immutable and the in-place
		// methods only reassign mValue.
		mValue = a.mValue;
		mP = a.mP;
	}

	/**
	 * Make this class and sub classes cloneable.
	 */
	public Object clone()
	{
		return new GFPElement(this);
	}

	/**
	 * @return the element 0 mod(p).
	 */
	public static GFPElement ZERO(BigInteger p)
	{
		return new GFPElement(BigInteger.ZERO, p);
	}

	/**
	 * @return the element 1 mod(p).
	 */
	public static GFPElement ONE(BigInteger p)
	{
		return new GFPElement(BigInteger.ONE, p);
	}

	/**
	 * <code>isZero</code> returns <code>true</code> if the mValue of this 
	 * element is the zero element of Galois Field GF(p), otherwise 
	 * <code>false</code> is returned.
	 * @return <code>true</code> if if the mValue of this element is the 
	 * zero element, otherwise <code>false</code>.
	 */
  public boolean isZero()
	{
    // This compares the stored integer, so it is exact only for reduced values; every arithmetic
    // result ends in mod(mP) and is reduced.
    return mValue.equals(BigInteger.ZERO);
  }

	/**
	 * <code>isOne</code> returns <code>true</code> if the mValue of this 
	 * element is the one element of Galois Field GF(p), otherwise 
	 * <code>false</code> is returned.
	 * @return <code>true</code> if if the mValue of this element is the 
	 * one element, otherwise <code>false</code>.
	 */
  public boolean isOne()
	{
    return mValue.equals(BigInteger.ONE);
  }

	/**
	 * Compares mValue of the specified <code>Object</code> with the 
	 * mValue of the <code>GFPElement</code>.
	 * @param obj the <code>Object</code> to compare with.
	 * @return <code>true</code> if the <code>GFPElement</code>s are equal;
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object obj)
	{
		if ((obj == null) || !(obj instanceof GFPElement))
		{
			return false;
		}
		GFPElement fe = (GFPElement)obj;
		// Both the prime and the value must match; hashCode sums the same two fields, so equal
		// elements hash alike.
		return (mP.equals(fe.mP) && mValue.equals(fe.mValue));
	}

	/**
	 * Calculates the hash code using the mValue of the <code>GFPElement</code>.
	 */
	public int hashCode()
	{
		return mP.hashCode()+mValue.hashCode();
	}

	/**
	 * Addition of two elements in <code>GF</code>.
	 * The sum of two elements in <code>GF</code> is always defined.
	 * @param addend the second addend of this addition. It has to
	 * be from the same <code>GFPElement</code> in which this
	 * addition takes place.
	 * @return the sum <code>this</code>+<code>addend</coded>.
	 * @throws ArithmeticException if <code>addend</code> is from a different
	 * field than <code>this</code>.
	 */
	public GFElement add(GFElement aAddend)
		throws ArithmeticException
	{
		// Works on a copy so this element is unchanged; the field check happens in addToThis.
		GFPElement result = new GFPElement(this);
		result.addToThis(aAddend);
		return result;
	}

	/**
	 * Adds the passed element with this <code>GFPElement</code>. 
	 * The changes are made to this 
	 * <code>GFPElement</code>. The changes made to this GFPElement are 
	 * made in a way which optimizes speed of the operation.
	 * @param addend the second addend of this addition. It has to be from 
	 * the same <code>GFPElement</code> in which this addition takes place.
	 * @throws ArithmeticException if <code>addend</code> is from a different
	 * field than <code>this</code>.
	 */
	public void addToThis(GFElement aAddend) throws ArithmeticException
	{
		// Rejects other GFElement types and elements over a different prime before mValue is
		// touched.
		if (!(aAddend instanceof GFPElement) ||
			!mP.equals(((GFPElement) aAddend).mP))
		{
			throw new ArithmeticException("Cannot addToThis elements " +
				"from different fields.");
		}

		// mod always returns a value in [0, p): with p = 7, 5 + 4 = 9 becomes 2.
		mValue = mValue.add(((GFPElement)aAddend).mValue).mod(mP);
	}

	/**
	 * Subtracts the passed element from this <code>GFPElement</code>. The
	 * sum of two elements in <code>GF</code> is always defined.
	 * @param subtrahend the second addend of this addition. It has to
	 * be from the same <code>GFPElement</code> in which this
	 * addition takes place.
	 * @return the difference <code>this - subtrahend</code>.
	 * @throws ArithmeticException if <code>aSubtrahend</code> is from a 
	 * different field than <code>this</code>.
	 */
	public GFElement subtract(GFElement aSubtrahend) throws ArithmeticException
	{
		GFPElement result = new GFPElement(this);
		result.subtractFromThis(aSubtrahend);
		return result;
	}

	/**
	 * Subtracts the passed element from this <code>GFPElement</code>. 
	 * The changes are made to this 
	 * <code>GFPElement</code>. The changes made to this GFPElement are 
	 * made in a way which optimizes speed of the operation.
	 * @param subtrahend the second subtrahend of this subtraction. It has to be 
	 * from the same <code>GFPElement</code> in which this subtraction takes
	 * place.
	 * @throws ArithmeticException if <code>subtrahend</code> is not a 
	 * <code>GFPElement</code>.
	 */
	public void subtractFromThis(GFElement aSubtrahend) throws ArithmeticException
	{
		if (!(aSubtrahend instanceof GFPElement))
		{
			throw new ArithmeticException("Cannot subtractFromThis "+
				"elements from different fields.");
		}
		// mod maps negative differences back into range: with p = 7, 2 - 5 = -3 becomes 4.
		mValue = mValue.subtract(((GFPElement)aSubtrahend).mValue).mod(mP);
	}

	/**
	 * Multiplies the passed element to this <code>GFPElement</code>. The
	 * product of two elements in <code>GF</code> is always defined.
	 * @param multiplicator the multiplicator for this multiplication. It
	 * has to be from the same <code>GFPElement</code> in which this
	 * multiplication takes place.
	 * @return the product <code>this</code> * <code>multiplicator</coded>.
	 * @throws ArithmeticException if <code>multiplicator</code> is from a 
	 * different field than <code>this</code>.
	 */
	public GFElement multiply(GFElement multiplicator) throws ArithmeticException
	{
		GFPElement result = new GFPElement(this);
		result.multiplyThisBy(multiplicator);
		return result;
	}

	public GFElement mul(GFElement multiplicator) throws ArithmeticException
	{
		GFPElement result = new GFPElement(this);
		result.multiplyThisBy(multiplicator);
		return result;
	}

	/**
	 * Multiply the passed element to this <code>GFPElement</code>. The changes are made to this 
	 * <code>GFPElement</code>. The changes made to this GFPElement are 
	 * made in a way which optimizes speed of the operation.
	 * @param multiplicator the second multiplicator for this multiplication. It has to be 
	 * from the same <code>GFPElement</code> in which this multiplication takes
	 * place.
	 * @throws ArithmeticException if <code>multiplicator</code> is from a 
	 * different field than <code>this</code>.
	 */
	public void multiplyThisBy(GFElement multiplicator)
		throws ArithmeticException
	{
		if (!(multiplicator instanceof GFPElement) ||
			!mP.equals(((GFPElement) multiplicator).mP))
		{
			throw new ArithmeticException("Cannot multiplyThisBy"+
				" elements from different fields.");
		}
		// With p = 7, 3 * 5 = 15 becomes 1.
		mValue = mValue.multiply(((GFPElement)multiplicator).mValue).mod(mP);
	}

	/**
	 * <code>invert</code> returns the multiplicative inverse of this element, 
	 * i.e. the product of this element and its inverse is ONE. If the
	 * multiplicative inverse does not exist, then an 
	 * <code>ArithmeticException</code> is thrown.
	 * @return the multiplicative inverse of this element if it exists.
	 * @throws ArithmeticException if the multiplicative inverse does not exist.
	 */
  public GFElement invert() throws ArithmeticException
  {
		// Zero is rejected first so it gets its own message rather than the one from
		// BigInteger.modInverse.
		if (this.isZero())
		{
			throw new ArithmeticException("GFElement.invert(): Is the ZERO " +
				"element.");
		}
		// should not throw an Exception since this is a field!
		return new GFPElement(mValue.modInverse(mP), mP);
  }

	/**
	 * Performs the same computation as invert().
	 */
	public GFElement inverse() throws ArithmeticException
	{
		if (this.isZero())
		{
			throw new ArithmeticException("GFElement.inverse(): Is the ZERO " +
				"element.");
		}
		// should not throw an Exception since this is a field!
		return new GFPElement(mValue.modInverse(mP), mP);
	}

	/**
	 * <code>square</code> returns the square of this element.
	 * @return the square of this element.
	 */
  public GFElement square()
  {
    return new GFPElement(mValue.multiply(mValue).mod(mP), mP);
  }

	/**
	 * Squares this <code>GFPElement</code> in place.
	 */
	public void squareThis() 
	{
		mValue = mValue.multiply(mValue).mod(mP);
	}

	/**
	 * Divides this <code>GFPElement</code>by the divisor.
	 * @param divisor the divisor used for this division.
	 * @return the quotient <code>this</code> / <code>divisor</coded>.
	 * @throws ArithmeticException if <code>divisor</code> is from a 
	 * different field than <code>this</code>.
	 */
	public GFElement divide(GFElement divisor)
		throws ArithmeticException
	{
		if (!(divisor instanceof GFPElement) ||
			!mP.equals(((GFPElement) divisor).mP))
		{
			throw new ArithmeticException("Cannot divide elements from "+
				"different fields.");
		}
		// A zero divisor makes invert() throw. With p = 7, 3 / 5 = 3 * 3 = 9, which becomes 2,
		// since 5 * 3 = 15 = 1 mod 7.
		return multiply(((GFPElement)divisor).invert());
	}

	/**
	 * @returns the value of this <code>GFPElement</code> as a <code>byte[]</code>.
	 */
	public byte[] toByteArray()
	{
		// This is two's complement, so 255 gives {0x00, 0xFF}; toString() uses the unsigned form
		// without the extra byte.
		return mValue.toByteArray();
	}

	public BigInteger toBigInteger()
	{
		// Returns the internal reference, which cannot alter this element because BigInteger is
		// immutable.
		return mValue;
	}

	/**
	 * @return the value of this <code>GFPElement</code> as hex bytes
	 * separated by spaces.
	 */
	public String toString()
	{
		return Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(mValue));
	}

	public String toString(int radix)
	{
		// Radix 16 gives space-separated hex bytes, not BigInteger's plain hex digits.
		if (radix == 16)
		{
			return toString();
		}
		return mValue.toString(radix);
	}

	/**
	 * Replaces the value of this element a mod p with its square
	 * root r as computed by <code>squareRoot()</code>.
	 */
	public void squareRootThis()
	{
		// When no root exists, squareRoot() returns null, so this line throws NullPointerException
		// and mValue keeps its old value.
		mValue = squareRoot().toBigInteger();
	}
	
	/**
	 * This method tries to calculate the square root r of this
	 * element a mod p, the solutions are r and
	 * p-r. If there are no solutions for r a <CODE>null</CODE> object 
	 * returns.
	 */
	public GFPElement sqrt()
	{
		return squareRoot();
	}

	/**
	 * This method tries to calculate the square root r of this
	 * element a mod p, the solutions are r and
	 * p-r. If there are no solutions for r a <CODE>null</CODE> object 
	 * returns.
	 * @return the square root out of <code>a mod p</code>.
	 */
	public GFPElement squareRoot()
  {
    GFPElement w;
    BigInteger u, v, g, d, b, q, s;

		// Zero is its own root, and the element itself is returned rather than a copy.
		if (this.isZero())
		{
			return this;
		}
    // For an odd prime, bit 1 set means p = 3 mod 4, and the root is a^((p+1)/4). With p = 7 and a
    // = 2: u = 1, 2^2 = 4, and 4^2 = 16 = 2.
    if (mP.testBit(1))
    {
      // p = 4u+3
      u = mP.shiftRight(2);
			w = new GFPElement(mValue.modPow(u.add(ONE), mP), mP);
			// Squaring the candidate detects non-residues, and null is returned for them instead
			// of throwing.
			if (w.square().equals(this))
			{
				return w;
			}
			else
			{
				return null;
			}
    }
    else
    {
      // p = 5 mod 8. With p = 13 and a = 4: u = 1, v = 8, g = 8, d = 8 * 12 = 96, and w = 4 * 8 *
      // 95 mod 13 = 11, where 11^2 = 121 = 4.
      if (mP.testBit(2))
      {
       // p = 8u+5
       u = mP.shiftRight(3);
       v = mValue.shiftLeft(1).mod(mP);
       g = v.modPow(u, mP);
       // d is left unreduced here; the final mod(mP) on the next line absorbs it.
       d = v.multiply(g.multiply(g).mod(mP));
       w = new GFPElement(mValue.multiply(g.multiply(d.subtract(ONE))).mod(mP), mP);
				if (w.square().equals(this))
				{
					return w;
				}
				else
				{
					return null;
				}
      }
      else
      {
        // p = 8u+1
        q = ONE;
        b = mP.add(ONE).shiftRight(1);
        s = mValue;
				while (true)
				{
					BigInteger[] V = lucas(q, s, b);
					u = V[0];
					v = V[1];

					// Halving mod p works because p is odd: if V is odd, V + p is even. With p =
					// 17 and V = 5, (5 + 17) / 2 = 11, and 2 * 11 = 22 = 5.
					if (u.testBit(0))
					{
						u = u.add(mP);
					}
					u = u.shiftRight(1);

					w = new GFPElement(u, mP);
					if (w.square().equals(this))
					{
						return w;
					}
					// A power of s other than 1 or p - 1 ends the search with null; otherwise the
					// loop retries with the next q and has no other exit.
					if (v.compareTo(ONE) > 0
						&& v.compareTo(mP.subtract(ONE)) < 0)
					{
						return null;
					}
					q = q.add(ONE);
				}
			}
    }
	}

	/**
	 * Evaluates the Lucas sequence for the given parameters by scanning the
	 * bits of <code>aK</code> from the most significant one.
	 * @return the sequence value and the accumulated power of the second parameter.
	 */
	private BigInteger[] lucas(BigInteger aQ, BigInteger aS, BigInteger aK)
	{
		BigInteger vl, vh, ql, qh, bs;
    int b;

		// vl and vh start at the index-0 and index-1 values, 2 and aQ.
		vl = BigInteger.valueOf(2);
		vh = aQ;
		ql = ONE;
		qh = ONE;

		bs = aK;
		// The bits of aK are scanned from the top, and each step doubles the index. For aK = 0 the
		// loop is skipped and {2, 1} is returned.
		b = bs.bitLength()-1;
		while (b>=0)
		{
			ql = ql.multiply(qh).mod(mP);
			if (bs.testBit(b))
			{
				qh = ql.multiply(aS).mod(mP);
				// Intermediate differences may be negative, and mod brings them back into [0, p).
				vl = vh.multiply(vl).subtract(aQ.multiply(ql)).mod(mP);
				vh = vh.multiply(vh).subtract(qh.shiftLeft(1)).mod(mP);
			}
			else
			{
				qh = ql;
				vh = vh.multiply(vl).subtract(aQ.multiply(ql)).mod(mP);
				vl = vl.multiply(vl).subtract(ql.shiftLeft(1)).mod(mP);
			}
			b--;
		}

		return new BigInteger[] {vl, ql};
	}

	/**
	 * Works like a multiplication of this <code>GFPElement</code> with 2^
	 * <code>amount</code>. A new element is returned unless
	 * <code>amount</code> is 0.
	 * @param amount the exponent of 2.
	 * @return <code>2^amount * this</code>.
	 */
	public GFElement shiftLeft(int amount)
	{
		// Negative amounts delegate to the opposite shift, and amount 0 returns this element
		// itself.
		if (amount<0)
		{
			return shiftRight(-amount);
		}
		if (amount==0)
		{
			return this;
		}
		// With p = 7, value 3 and amount 2: 12 mod 7 = 5.
		return new GFPElement(mValue.shiftLeft(amount).mod(mP), mP);
	}

	/**
	 * Works like a multiplication of this <code>GFPElement</code> with
	 * 1/(2^ <code>amount</code>). A new element is returned unless
	 * <code>amount</code> is 0.
	 * @param amount the exponent of 2.
	 * @return <code>this * 1/2^amount</code>.
	 */
	public GFElement shiftRight(int amount)
	{
		if (amount<0)
		{
			return shiftLeft(-amount);
		}
		if (amount==0)
		{
			return this;
		}
		// This multiplies by the inverse of 2^amount. With p = 7, value 3 and amount 1: 3 * 4 = 12
		// = 5, and 2 * 5 = 10 = 3.
		return new GFPElement(mValue.multiply(ONE.shiftLeft(amount).modInverse(mP)).mod(mP), mP);
	}

	public GFElement negate()
	{
		// With p = 7, -3 becomes 4, and zero stays 0.
		return new GFPElement(mValue.negate().mod(mP), mP);
	}

}
