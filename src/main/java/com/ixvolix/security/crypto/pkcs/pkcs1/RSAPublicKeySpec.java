package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * JDK public key spec with short getN and getE aliases. The copy constructor takes only the
 * modulus and the exponent.
 */
public class RSAPublicKeySpec
        extends java.security.spec.RSAPublicKeySpec
        implements KeySpec, Serializable
{
    /**
     * Creates a new RSAPublicKeySpec.
     */
    public RSAPublicKeySpec (java.security.spec.RSAPublicKeySpec keySpec)
    {
        super(keySpec.getModulus(), keySpec.getPublicExponent());
    }

    public RSAPublicKeySpec (BigInteger n, BigInteger e)
    {
        super(n, e);
    }

    public BigInteger getN()
    {
        return getModulus();
    }

    public BigInteger getE()
    {
        return getPublicExponent();
    }

    private static final long serialVersionUID = 3623807158803129779L;
}
