package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * JDK private key spec with short getN and getD aliases.
 */
public class RSAPrivateKeySpec
        extends java.security.spec.RSAPrivateKeySpec
        implements KeySpec, Serializable
{
    /**
     * Creates a new RSAPrivateKeySpec from the JDK spec.
     */
    public RSAPrivateKeySpec (java.security.spec.RSAPrivateKeySpec keySpec)
    {
        super(keySpec.getModulus(), keySpec.getPrivateExponent());
    }

    public BigInteger getN()
    {
        return getModulus();
    }

    public BigInteger getD()
    {
        return getPrivateExponent();
    }

    private static final long serialVersionUID = 1L;
}
