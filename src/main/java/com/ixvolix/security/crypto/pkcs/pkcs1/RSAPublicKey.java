/*
 * Holds a plain RSA public key, modulus and public exponent. getOID, getAlgParams and getKeyData
 * describe it to the interfaces superclass as the rsaEncryption algorithm with NULL parameters and
 * a DER SEQUENCE of n then e. Equality compares n and e by value and also accepts any JDK
 * RSAPublicKey.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.util.Hex;

import java.math.BigInteger;

public final class RSAPublicKey
        extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey
{
    /**
     * Constructs a new RSAPublicKey.
     */
    public RSAPublicKey (BigInteger n, BigInteger e)
    {
        // Values are stored without range checks.
        this.n = n;
        this.e = e;
    }

    public RSAPublicKey (RSAPublicKeySpec spec)
    {
        this(spec.getN(), spec.getE());
    }

// Public and overriding methods.

    public BigInteger getN()
    {
        return n;
    }

    public BigInteger getE()
    {
        return e;
    }

    public String toString()
    {
        String nl;
        StringBuffer sb = new StringBuffer();

        nl = "";
        sb.append("\nRSAPublicKey (" + getN().bitLength() + ") [");

        nl = "\n";
        sb.append(nl + "  modulus n = " + Hex.encodeWithSpace(n.toByteArray()));
        // Both values are printed in hex; for example the exponent 65537 gives the bytes 01 00 01.
        sb.append(nl + "  public exponent e = " + Hex.encodeWithSpace(e.toByteArray()));

        sb.append(nl + "]");

        return sb.toString();
    }

    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;

        BigInteger that_e;
        BigInteger that_n;

        // This class is checked first so its own getE accessor is used; any other JDK RSAPublicKey
        // falls to the second branch, and every other object is unequal.
        if (obj instanceof RSAPublicKey)
        {
            RSAPublicKey that = (RSAPublicKey) obj;
            that_e = that.getE();
            that_n = that.getModulus();
        }

        else if (obj instanceof java.security.interfaces.RSAPublicKey)
        {
            java.security.interfaces.RSAPublicKey that = (java.security.interfaces.RSAPublicKey) obj;
            that_e = that.getPublicExponent();
            that_n = that.getModulus();
        }

        else
            return false;

        // compareTo tests numeric equality, so keys built from separately parsed but equal numbers
        // compare equal.
        return ( n.compareTo(that_n) == 0 && this.e.compareTo(that_e) == 0 );
    }

    public int hashCode()
    {
        // XOR of the two hashes, so keys of this class with equal n and e give equal hash codes.
        return (n.hashCode() ^ e.hashCode());
    }

    public ASN1ObjectIdentifier getOID()
    {
        return new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
    }

    public ASN1Type getAlgParams()
    {
        return new ASN1Null();
    }

    public byte[] getKeyData()
    {
        ASN1Sequence seq = new ASN1Sequence();
        // n goes first and e second; each call builds a new array, with nothing cached.
        seq.add(new ASN1Integer(n));
        seq.add(new ASN1Integer(e));
        return ASN1Tools.derEncode(seq);
    }

// Private instance variables

    private static final long serialVersionUID = -7642261597237886764L;

    private BigInteger n; // modulus
    private BigInteger e; // public exponent
}
