/*
 * Checked exception; the two-argument form puts a and p into a not-a-quadratic-residue message.
 */
package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

class NoQuadraticResidueException extends Exception
{
	public NoQuadraticResidueException()
	{
	}

	public NoQuadraticResidueException(BigInteger a, BigInteger p)
	{
		super("NoQuadraticResidueException:\na = " + a
			+ " is not a quadratic residue mod p = " + p);
	}
}
