package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 * Provide Diffie-Hellmann private key parameters.
 */


public class DHPrivateKeySpec implements KeySpec {
	private BigInteger x;
	private BigInteger p;
	private BigInteger g;
	private DHParameters params;
	
	/**
	 * Constructor 
	 * @param x Private key.
	 * @param p Prime
	 * @param g Generator
	 * @exception InvalidParameterSpecException 
	 */
	public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) throws InvalidParameterSpecException {
	
		this.x = x;
		this.p = p;
		this.g = g;
		
		// Parameters built from p and g alone leave q, j and validation unset.
		DHParameterSpec params = new DHParameterSpec(p, g);
		this.params = new DHParameters();
		this.params.init(params);
	}
	
	/**
	 * Constructor
	 * @param x Private key.
	 * @param params Domain parameters.
	 * @exception InvalidParameterException Key or parameters are null.
	 */
	public DHPrivateKeySpec(BigInteger x, DHParameters params) {

		// Unlike the three-value constructor, this one rejects null arguments.
		if((x == null) || (params == null) )
			throw new InvalidParameterException("Private key and parameters must be not null.");
		
		this.x = x;
		this.params = params;
		this.p = params.getP();
		this.g = params.getG(); 
	}
	
	/**
	 * Constructor
	 * @param x Private key.
	 * @param params Domain parameters.
	 * @exception InvalidParameterSpecException
	 */
	public DHPrivateKeySpec(BigInteger x, DHParameterSpec params) throws InvalidParameterSpecException {

		if((x == null) || (params == null) )
			throw new InvalidParameterException("Private key and parameters must be not null.");
		
		// The p and g fields are taken from the initialised domain parameters.
		this.x = x;
		this.params = new DHParameters();
		this.params.init(params);
		this.p = this.params.getP();
		this.g = this.params.getG();
	}
	/**
	 * Return the private key.
	 * @return Private key.
	 */
	public BigInteger getX() {
		return this.x;
	}
	
	
	/**
	 * Return the prime.
	 * @return Prime.
	 */
	public BigInteger getP() {
		return this.p;
	}

	
	/**
	 * Return the base.
	 * @return Base.
	 */
	public BigInteger getG() {
		return this.g;
	}
	public DHParameters getParams(){
		return params;
	}
}
