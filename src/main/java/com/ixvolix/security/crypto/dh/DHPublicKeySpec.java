package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 * This class specifies a Diffie-Hellman public key with its associated parameters. <br>
 * DH system-wide parameters (<i>p</i>, a large prime number, and <i>g</i>,
 * known as a "generator") can be given directly or as a
 * {@code DHParameters} / {@code DHParameterSpec} object.
 *
 */

public class DHPublicKeySpec implements KeySpec {

	/** 
	 * The public value y. 
	 */
	private BigInteger y;
	
	/** 
	 * The prime p. 
	 */
	private BigInteger p;
	
	/** 
	 * The base generator g. 
	 */
	private BigInteger g;

	private DHParameters params;
	
	/**
	 * Constructs a new {@code DHPublicKeySpec} with the specified
	 * value, <code>y</code>, prime, <code>p</code>, and base
	 * generator, <code>g</code>.
	 *
	 * @param y the public value.
	 *
	 * @param p the prime.
	 *
	 * @param g the base.
	 */
	public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g) {
		// No null checks, and params stays null for a spec built this way.
		this.y = y;
		this.p = p;
		this.g = g;
	}

	public DHPublicKeySpec(BigInteger y, DHParameters params) {
		// Null input throws the unchecked InvalidParameterException.
		if(y == null || params == null)
			throw new InvalidParameterException("Public key and parameters must be not null.");
		this.y = y;
		this.params = params;
		// p and g are copied from params once, at construction.
		this.p = params.getP();
		this.g = params.getG();
	}

	public DHPublicKeySpec(BigInteger y, DHParameterSpec dhps) throws InvalidParameterSpecException {
		if(y == null || dhps == null)
			throw new InvalidParameterException("Public key and parameters must be not null.");
		this.y = y;
		this.params = new DHParameters();
		// params is filled here, and p and g are copied from it afterwards.
		this.params.init(dhps);
		this.p = this.params.getP();
		this.g = this.params.getG();
	}

	/**
	 * Returns the public value, <code>y</code>.
	 *
	 * @return the public value, <code>y</code>.
	 */
	public BigInteger getY() {
		return this.y;
	}

	/**
	 * Returns the prime, <code>p</code>.
	 *
	 * @return the prime, <code>p</code>.
	 */
	public BigInteger getP() {
		return this.p;
	}

	/**
	 * Returns the base generator, <code>g</code>.
	 *
	 * @return the base generator, <code>g</code>.
	 */
	public BigInteger getG() {
		return this.g;
	}

	/** Returns DHParameters object associated with this DHPublicKeySpec object. */
	public DHParameters getParams() {
		return params;
	}
}
