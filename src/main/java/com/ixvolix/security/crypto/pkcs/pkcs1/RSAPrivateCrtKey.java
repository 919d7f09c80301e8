package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

import java.math.BigInteger;

/**
 * RSA private key with the Chinese remainder values, as made by RSAKeyPairGenerator. Its key data
 * is the PKCS #1 RSAPrivateKey structure (version 0, n, e, d, p, q, dP, dQ, qInv).
 */
public final class RSAPrivateCrtKey
        extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateCrtKey
{
    /**
     * Constructs a new CRT private key from its eight values.
     */
    public RSAPrivateCrtKey (BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q,
                             BigInteger dP, BigInteger dQ, BigInteger qInv)
    {
        this.n = n;
        this.e = e;
        this.d = d;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    /**
     * Constructs a new CRT private key from a CRT key spec.
     */
    public RSAPrivateCrtKey (java.security.spec.RSAPrivateCrtKeySpec spec)
    {
        this(spec.getModulus(), spec.getPublicExponent(), spec.getPrivateExponent(), spec.getPrimeP(),
             spec.getPrimeQ(), spec.getPrimeExponentP(), spec.getPrimeExponentQ(), spec.getCrtCoefficient());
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

    public BigInteger getPublicExponent()
    {
        return e;
    }

    public BigInteger getPrimeP()
    {
        return p;
    }

    public BigInteger getPrimeQ()
    {
        return q;
    }

    public BigInteger getPrimeExponentP()
    {
        return dP;
    }

    public BigInteger getPrimeExponentQ()
    {
        return dQ;
    }

    public BigInteger getCrtCoefficient()
    {
        return qInv;
    }

    /**
     * Equal to any java.security RSA private key with the same modulus and private exponent.
     */
    public boolean equals (Object obj)
    {
        if (!(obj instanceof java.security.interfaces.RSAPrivateKey))
            return false;
        java.security.interfaces.RSAPrivateKey that = (java.security.interfaces.RSAPrivateKey) obj;
        return n.equals(that.getModulus()) && d.equals(that.getPrivateExponent());
    }

    public int hashCode()
    {
        return (n.hashCode() ^ d.hashCode());
    }

    public String toString()
    {
        return "\nRSAPrivateCrtKey (" + n.bitLength() + ")";
    }

    public ASN1ObjectIdentifier getOID()
    {
        return new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
    }

    public ASN1Type getAlgParams()
    {
        return new ASN1Null();
    }

    /**
     * PKCS #1 RSAPrivateKey, encoded again on every call.
     */
    public byte[] getKeyData()
    {
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(new ASN1Integer(0));
        seq.add(new ASN1Integer(n));
        seq.add(new ASN1Integer(e));
        seq.add(new ASN1Integer(d));
        seq.add(new ASN1Integer(p));
        seq.add(new ASN1Integer(q));
        seq.add(new ASN1Integer(dP));
        seq.add(new ASN1Integer(dQ));
        seq.add(new ASN1Integer(qInv));
        return ASN1Tools.derEncode(seq);
    }

// Private instance variables.

    private static final long serialVersionUID = 1L;

    private BigInteger n, e, d, p, q, dP, dQ, qInv;
}
