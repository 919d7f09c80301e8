/*
 * Holds an RSA private key, modulus and private exponent, together with the PSS parameters it is
 * meant for. It can be built from the two integers with default or given parameters, from a spec,
 * or from a PKCS #8 PrivateKeyInfo encoding. In that last case n, d and the parameters all come
 * from the encoding. getOID, getAlgParams and getKeyData describe the key to the superclass, and
 * both the raw key bytes and the full encoding are cached once built or kept from the parsed
 * input.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class RSAPssPrivateKey
    extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey
{
    public RSAPssPrivateKey (BigInteger n, BigInteger d)
        throws InvalidParameterSpecException
    {
        super();
        this.n = n;
        this.d = d;
        this.parameters = new PSSParameters();
        // Parameters default to a fresh PSSParameterSpec; if init rejects it, the
        // InvalidParameterSpecException passes to the caller.
        parameters.init(new PSSParameterSpec());
    }
    public RSAPssPrivateKey (BigInteger n, BigInteger d, PSSParameters params)
    {
        this.n = n;
        this.d = d;
        // The given object is stored by reference, so later changes to it show in this key.
        this.parameters = params;
    }

    public RSAPssPrivateKey (RSAPssPrivateKeySpec spec)
    {
        this(spec.getModulus(), spec.getPrivateExponent(), spec.getParameters());
    }

    public RSAPssPrivateKey (byte[] encoding)
        throws InvalidKeyException
    {
        super();
        // The input array is kept as the cached encoding, so getEncoded returns these same bytes
        // rather than a re-encoding.
        encoded = encoding;
        PrivateKeyInfo pkInfo = new PrivateKeyInfo();
        try
        {
            ASN1Tools.derDecode(encoding, pkInfo);
            version = pkInfo.getVersion();
            // The raw key bytes are cached as well, so getKeyData returns them as read instead of
            // rebuilding them from n and d.
            encodedKey = pkInfo.getRawKey();
            ASN1Sequence seq = (ASN1Sequence) pkInfo.getDecodedRawKey();
            // Element 0 is read as the modulus and element 1 as the private exponent; a wrong
            // element type throws a ClassCastException, which the catch below handles.
            n = ((ASN1Integer)seq.get(0)).getBigInteger();
            d = ((ASN1Integer)seq.get(1)).getBigInteger();
            AlgorithmParameters algParams = pkInfo.getAlgorithmIdentifier().getParameters();
            AlgorithmParameterSpec params = algParams.getParameterSpec(PSSParameterSpec.class);
            parameters = new PSSParameters();
            parameters.init(params);
        }
        catch (Exception x)
        {
            // Every failure, from a DER error to a wrong element type, becomes an
            // InvalidKeyException that carries the original message.
            throw new InvalidKeyException(x.getMessage());
        }
    }

    public PSSParameters getParameters()
    {
        return parameters;
    }

    public ASN1ObjectIdentifier getOID()
    {
        return new ASN1ObjectIdentifier(RSAPssKeyFactory.OID);
    }

    public BigInteger getD()
    {
        return d;
    }

    public BigInteger getN()
    {
        return n;
    }

    public ASN1Type getAlgParams()
    {
        try
        {
            // Failures are rethrown as the unchecked InvalidParameterException because this method
            // declares no checked exceptions.
            return parameters.getASN1Params();
        }
        catch (Exception x)
        {
            throw new InvalidParameterException(x.toString());
        }
    }

    public byte[] getKeyData()
    {
        // Built once from n then d when nothing was parsed; later calls return the same array.
        if (encodedKey == null)
        {
            ASN1Sequence seq = new ASN1Sequence();
            seq.add(new ASN1Integer(n));
            seq.add(new ASN1Integer(d));
            encodedKey = ASN1Tools.derEncode(seq);
        }
        return encodedKey;
    }

    public byte[] getEncoded()
    {
        // The first call fills the cache from the superclass's encoding; later calls return that
        // same array.
        if (encoded != null)
            return encoded;
        encoded = super.getEncoded();
        return encoded;
    }

    public String toString()
    {
        String nl = "";
        StringBuffer b = new StringBuffer();
        b.append("\nRSAPssPrivateKey (" + n.bitLength() + ") [");
        nl = "\n";
        b.append(nl + "   modulus n = " + Hex.encodeWithSpace(n.toByteArray()));
        // As in RSAPrivateKey, only the bit length of d is printed.
        b.append(nl + "   private exponent e = " + d.bitLength() + " bits (value not shown)");

        b.append(nl + "   " + parameters.toString());
        b.append(nl + "]\n");

        return b.toString();
    }

// Private instance variables.

    private static final long serialVersionUID = 202884371572175306L;

    public final static String OID = "1.2.840.113549.1.1.10";

    private BigInteger n, d;
    private PSSParameters parameters;
    /**
     * Overwritten with the version field when a PKCS #8 encoding is parsed.
     */
    private int version = 0; // default for PKCS #8
    private byte[] encodedKey;
    private byte[] encoded;
}
