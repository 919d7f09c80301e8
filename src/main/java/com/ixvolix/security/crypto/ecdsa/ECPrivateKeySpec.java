package com.ixvolix.security.crypto.ecdsa;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 * Holds d with the curve as ECParameters; the parameter spec is rebuilt on each getParams call.
 */
public class ECPrivateKeySpec implements KeySpec {

	private BigInteger d;
	private ECParameters params;

	/**
	 * Create from {@link java.security.spec.ECPrivateKeySpec}.
	 * 
	 * @param spec
	 * @throws InvalidParameterSpecException
	 */
	public ECPrivateKeySpec(java.security.spec.ECPrivateKeySpec spec) throws InvalidParameterSpecException {
		this.params = new ECParameters();
		// Converts the JCA curve parameters to this package's ECParameterSpec. d comes from getS.
		this.params.init(new ECParameterSpec(spec.getParams()));
		this.d = spec.getS();
	}

	/**
	 * Create from d value and curve parameter spec.
	 * 
	 * @param d
	 * @param paramSpec
	 * @throws InvalidParameterSpecException
	 */
	public ECPrivateKeySpec(BigInteger d, ECParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (d == null || paramSpec == null) {
			// Null input raises InvalidParameterException here but NullPointerException in the
			// ECParameters constructor.
			throw new InvalidParameterException("Value d and paramSpec must be not null.");
		}
		this.d = d;
		this.params = new ECParameters();
		this.params.init(paramSpec);
	}

	/**
	 * Create from d value and curve parameters.
	 * 
	 * @param d
	 * @param params
	 */
	public ECPrivateKeySpec(BigInteger d, ECParameters params) {
		if (d == null || params == null) {
			throw new NullPointerException("Value d and params must be not null.");
		}
		this.d = d;
		// params is kept by reference, not copied.
		this.params = params;
	}

	public BigInteger getD() {
		return this.d;
	}

	public ECParameterSpec getParams() throws InvalidParameterSpecException {
		return (ECParameterSpec) params.getParameterSpec(ECParameterSpec.class);
	}
}
