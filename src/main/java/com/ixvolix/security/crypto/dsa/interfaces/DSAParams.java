/*
 * Extends the JDK DSA parameter view with named getters for the primes p and q, base g and
 * validation parameters.
 */
package com.ixvolix.security.crypto.dsa.interfaces;

import com.ixvolix.security.crypto.params.ValidationParms;

import java.math.BigInteger;

public interface DSAParams extends java.security.interfaces.DSAParams {

	public BigInteger getPrimeP();

	public BigInteger getPrimeQ();

	public BigInteger getBaseG();

	public ValidationParms getValidationParms();
}
