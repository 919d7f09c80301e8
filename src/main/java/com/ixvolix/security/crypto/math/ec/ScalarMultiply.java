package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

/**
 * Scalar multiplication of curve points.
 */
final class ScalarMultiply
{
	private ScalarMultiply()
	{
	}

	/** @return k * p */
	static Point multiply(BigInteger k, Point p)
	{
		return p.multiplyBy(k);
	}
}
