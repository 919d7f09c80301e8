package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * Integer functions used by the domain parameter checks.
 */
final class IntegerFunctions
{
	private IntegerFunctions()
	{
	}

	/** @return the integer square root of a, rounded down. */
	static BigInteger squareRoot(BigInteger a)
	{
		return a.sqrt();
	}
}
