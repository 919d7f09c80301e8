/*
 * Extends the JDK RSAPrivateKeySpec with a PSSParameters object. When none is given, it defaults
 * to one initialised from a default PSSParameterSpec. equals and hashCode both use the modulus,
 * private exponent and parameters, so two specs that differ only in parameters are unequal.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.math.BigInteger;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public final class RSAPssPrivateKeySpec
    extends java.security.spec.RSAPrivateKeySpec
    implements KeySpec
{
    public RSAPssPrivateKeySpec (java.security.spec.RSAPrivateKeySpec privSpec)
        throws InvalidParameterSpecException
    {
        // Only the modulus and private exponent are taken from privSpec; the PSS parameters are
        // always the defaults.
        super(privSpec.getModulus(), privSpec.getPrivateExponent());
        parameters = new PSSParameters();
        parameters.init(new PSSParameterSpec());
    }

    public RSAPssPrivateKeySpec (BigInteger n, BigInteger d)
        throws InvalidParameterSpecException
    {
        super(n, d);
        parameters = new PSSParameters();
        parameters.init(new PSSParameterSpec());
    }

    public RSAPssPrivateKeySpec (BigInteger n, BigInteger d, PSSParameters params)
    {
        super(n, d);
        // The object is stored by reference and returned as is by getParameters.
        parameters = params;
    }

    public PSSParameters getParameters()
    {
        return parameters;
    }

    public String toString()
    {
        return "\nRSAPssPrivateKeySpec [" +
                "\n   d: " + getPrivateExponent() +
                "\n   n: " + getModulus() +
                "\n   parameters: " + getParameters().toString() +
                "\n]\n";
    }

    public int hashCode()
    {
        // The sum of the same three hashes that equals compares, so equal specs give equal hash
        // codes.
        return (getModulus().hashCode() + getPrivateExponent().hashCode() + getParameters().hashCode());
    }

    public boolean equals (Object obj)
    {
        // null fails the instanceof test and returns false.
        if (! (obj instanceof RSAPssPrivateKeySpec))
            return false;
        RSAPssPrivateKeySpec other = (RSAPssPrivateKeySpec) obj;
        return getModulus().equals(other.getModulus())
            && getPrivateExponent().equals(other.getPrivateExponent())
            && getParameters().equals(other.getParameters());
    }

    private PSSParameters parameters;
}
