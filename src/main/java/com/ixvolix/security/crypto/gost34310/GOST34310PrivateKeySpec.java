/*
 * Carries a private value x and its GOST34310Parameters for building a GOST34310PrivateKey; both
 * must be non-null, and x is not range-checked here.
 */
package com.ixvolix.security.crypto.gost34310;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class GOST34310PrivateKeySpec 
	implements KeySpec 
{
	private BigInteger x;
	private GOST34310Parameters params = null;

	public GOST34310PrivateKeySpec(BigInteger x, GOST34310Parameters params) 
		throws InvalidParameterException
	{
		if(x != null && params != null)
		{
			this.x = x;
			this.params = params;
		}
		else
			throw(new InvalidParameterException("Private key and parameters must be not null."));
	} 

	/**
	 * Parameters are built fresh from the spec; an InvalidParameterSpecException from init
	 * propagates to the caller.
	 */
	public GOST34310PrivateKeySpec(BigInteger x, GOST34310ParameterSpec params) 
		throws InvalidParameterSpecException
	{
		if(x != null && params != null)
		{
			this.x = x;
			this.params = new GOST34310Parameters();
			this.params.init(params);
		}
		else
			throw(new InvalidParameterException("Private key and parameterSpec must be not null."));
	}
	public BigInteger getX()
	{
		return this.x;
	}
	public GOST34310Parameters getParameters()
	{
		return this.params;
	}
}
