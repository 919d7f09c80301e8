/*
 * Extends the JDK RSAPublicKeySpec with PSS parameters held in two forms: a PSSParameters object
 * and the PSSParameterSpec taken from it. Each constructor and setter sets both fields together.
 * getN and getModulus return the same superclass value, as do getE and getPublicExponent.
 * RSAPssPublicKey reads its parameters from a spec through getParameters.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class RSAPssPublicKeySpec
    extends java.security.spec.RSAPublicKeySpec
    implements KeySpec, Serializable
{
    public RSAPssPublicKeySpec (BigInteger n, BigInteger e)
        throws InvalidParameterSpecException
    {
        super(n, e);
        parameters = new PSSParameters();
        paramSpec = new PSSParameterSpec();
        // Both fields start from the same default spec, so the object and its spec form agree.
        parameters.init(paramSpec);
    }

    public RSAPssPublicKeySpec (BigInteger n, BigInteger e, PSSParameters params)
        throws InvalidParameterSpecException
    {
        super(n, e);
        parameters = params;
        // The spec form is extracted from the given object; if it cannot supply a
        // PSSParameterSpec, this throws InvalidParameterSpecException.
        paramSpec = (PSSParameterSpec) params.getParameterSpec(PSSParameterSpec.class);
    }

    public BigInteger getN()
    {
        return super.getModulus();
    }

    public BigInteger getE()
    {
        return super.getPublicExponent();
    }

    public BigInteger getModulus()
    {
        return super.getModulus();
    }

    public BigInteger getPublicExponent()
    {
        return super.getPublicExponent();
    }

    public void setParameters (PSSParameters params)
        throws InvalidParameterSpecException
    {
        parameters = params;
        // Replacing the parameters object also refreshes paramSpec from it, keeping the two forms
        // in step.
        paramSpec = (PSSParameterSpec) params.getParameterSpec(PSSParameterSpec.class);
    }

    public PSSParameters getParameters()
    {
        return parameters;
    }

    public void setParams (PSSParameterSpec params)
        throws InvalidParameterSpecException
    {
        paramSpec = params;
        parameters = new PSSParameters();
        // A new PSSParameters is built from the spec rather than changing the previous object,
        // which callers may still hold.
        parameters.init(params);
    }

    public PSSParameterSpec getParams_2()
    {
        // Returns the spec form of the parameters, as set by setParams or extracted by
        // setParameters or the three-argument constructor.
        return paramSpec;
    }

    private static final long serialVersionUID = 1L;
    private PSSParameters parameters;
    private PSSParameterSpec paramSpec;
}
