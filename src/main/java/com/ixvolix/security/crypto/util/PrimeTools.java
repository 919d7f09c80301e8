package com.ixvolix.security.crypto.util;

import java.math.BigInteger;

/**
 * Primality tests for domain parameter generation and validation.
 */
public final class PrimeTools
{
	/** Error probability of a composite passing: below 2^-CERTAINTY. */
	private static final int CERTAINTY = 100;

	private PrimeTools()
	{
	}

	/**
	 * True if n is prime with an error probability below 2^-100 (Miller-Rabin rounds and a
	 * Lucas test); false for n below 2.
	 */
	public static boolean isProbablePrime(BigInteger n)
	{
		return n.signum() > 0 && n.isProbablePrime(CERTAINTY);
	}
}
