/*
 * Holds an RSA private key as only a modulus and private exponent, with no CRT values. getOID,
 * getAlgParams and getKeyData describe it to the interfaces superclass as the PKCS #1
 * rsaEncryption algorithm with NULL parameters and a DER SEQUENCE of n then d. Equality compares n
 * and d by value and also accepts any JDK RSAPrivateKey, whose modulus and private exponent are
 * read instead.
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

public final class RSAPrivateKey
        extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey
{
    /**
     * Constructs a new private key from separate n and d.
     */
    public RSAPrivateKey (BigInteger n, BigInteger d)
    {
        super();
        this.n = n;
        this.d = d;
    }

    /**
     * Constructs a new private key from an RSAPrivateKeySpec.
     * @param spec An RSAPrivateKeySpec instance.
     */
    public RSAPrivateKey (RSAPrivateKeySpec spec)
    {
        // The spec's n and d are taken as they are; neither this constructor nor the one it chains
        // to checks their range or whether they belong together.
        this(spec.getN(), spec.getD());
    }

// Public and overriding methods.

    public BigInteger getN()
    {
        return n;
    }

    public BigInteger getD()
    {
        return d;
    }

    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;

        BigInteger that_d;
        BigInteger that_n;

        // This class is checked first so its own getD accessor is used; any other JDK
        // RSAPrivateKey falls to the second branch, and every other object is unequal.
        if (obj instanceof RSAPrivateKey)
        {
            RSAPrivateKey that = (RSAPrivateKey) obj;
            that_d = that.getD();
            that_n = that.getModulus();
        }

        else if (obj instanceof java.security.interfaces.RSAPrivateKey)
        {
            java.security.interfaces.RSAPrivateKey that = (java.security.interfaces.RSAPrivateKey) obj;
            that_d = that.getPrivateExponent();
            that_n = that.getModulus();
        }

        else
            return false;

        // compareTo tests numeric equality, so two keys built from separately parsed but equal
        // numbers compare equal.
        return ( n.compareTo(that_n) == 0 && d.compareTo(that_d) == 0 );
    }

    public int hashCode()
    {
        // XOR of the two hashes, so keys of this class with equal n and d give equal hash codes,
        // as equals requires.
        return (n.hashCode() ^ d.hashCode());
    }

    public String toString()
    {
        String nl;
        StringBuffer sb = new StringBuffer();

        nl = "";
        sb.append("\nRSAPrivateKey (" + getN().bitLength() + ") [");

        nl = "\n";

        sb.append(nl + "           modulus n = " + Hex.encodeWithSpace(n.toByteArray()));
        // Only the bit length of d is printed, e.g. "2047 bits", so the exponent's value never
        // appears in the string.
        sb.append(nl + "  private exponent d = " + d.bitLength() + " bits (value not shown)");

        sb.append(nl + "]");

        return sb.toString();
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
        // n goes first and d second, and a reader of this key data must expect that order.
        seq.add(new ASN1Integer(n));
        seq.add(new ASN1Integer(d));
        return ASN1Tools.derEncode(seq);
    }

// Private instance variables.

    private static final long serialVersionUID = -3572448432921582302L;

    private BigInteger n; // modulus
    private BigInteger d; // private exponent
}
