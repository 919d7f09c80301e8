/*
 * Carries a public value y and its GOST34310Parameters for building a GOST34310PublicKey; both
 * must be non-null, and y is not range-checked here.
 */
package com.ixvolix.security.crypto.gost34310;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class GOST34310PublicKeySpec 
	implements KeySpec 
{
	private BigInteger y;
	private GOST34310Parameters params = null;

	public GOST34310PublicKeySpec(BigInteger y, GOST34310Parameters params) 
		throws InvalidParameterException
	{
		if(y != null && params != null)
		{
			this.y = y;
			this.params = params;
		}
		else
			throw(new InvalidParameterException("Public key and parameters must be not null."));
	} 

	/**
	 * Parameters are built fresh from the spec; an InvalidParameterSpecException from init
	 * propagates to the caller.
	 */
	public GOST34310PublicKeySpec(BigInteger y, GOST34310ParameterSpec params) 
		throws InvalidParameterSpecException
	{
		if(y != null && params != null)
		{
			this.y = y;
			this.params = new GOST34310Parameters();
			this.params.init(params);
		}
		else
			throw(new InvalidParameterException("Public key and parameterSpec must be not null."));
	}
	public BigInteger getY()
	{
		return this.y;
	}

	public GOST34310Parameters getParameters()
	{
		return this.params;
	}
}
