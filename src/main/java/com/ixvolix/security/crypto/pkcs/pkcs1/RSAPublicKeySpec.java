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

    /**
     * The JDK superclass is not serializable and has no no-arg constructor, so an instance is
     * written as its modulus and exponent and read back through the constructor.
     */
    private Object writeReplace()
    {
        return new Serialized(getModulus(), getPublicExponent());
    }

    private static final class Serialized implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final BigInteger n, e;

        Serialized(BigInteger n, BigInteger e)
        {
            this.n = n;
            this.e = e;
        }

        private Object readResolve()
        {
            return new RSAPublicKeySpec(n, e);
        }
    }
}
