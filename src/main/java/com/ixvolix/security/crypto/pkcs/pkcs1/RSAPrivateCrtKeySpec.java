package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.security.spec.KeySpec;

/**
 * JDK CRT private key spec, taken over from the JDK class with all its values.
 */
public class RSAPrivateCrtKeySpec
        extends java.security.spec.RSAPrivateCrtKeySpec
        implements KeySpec, Serializable
{
    /**
     * Creates a new RSAPrivateCrtKeySpec from the JDK spec.
     */
    public RSAPrivateCrtKeySpec (java.security.spec.RSAPrivateCrtKeySpec keySpec)
    {
        super(keySpec.getModulus(), keySpec.getPublicExponent(), keySpec.getPrivateExponent(),
              keySpec.getPrimeP(), keySpec.getPrimeQ(), keySpec.getPrimeExponentP(),
              keySpec.getPrimeExponentQ(), keySpec.getCrtCoefficient());
    }

    private static final long serialVersionUID = 1L;
}
