package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * An element of a finite field GF(p) or GF(2^m). The "...This" methods change the element in
 * place; the others return a new element.
 */
public interface GFElement
{
	Object clone();

	boolean isZero();

	boolean isOne();

	GFElement add(GFElement addend);

	void addToThis(GFElement addend);

	GFElement subtract(GFElement subtrahend);

	void subtractFromThis(GFElement subtrahend);

	GFElement multiply(GFElement factor);

	void multiplyThisBy(GFElement factor);

	GFElement invert();

	GFElement square();

	void squareThis();

	byte[] toByteArray();

	BigInteger toBigInteger();

	String toString(int radix);
}
