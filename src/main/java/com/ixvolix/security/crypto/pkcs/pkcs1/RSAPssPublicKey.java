/*
 * Holds an RSA public key together with the PSS parameters it is bound to. It can be built from n
 * and e with default, given or spec parameters, from an RSAPssPublicKeySpec, or by parsing an
 * X.509 SubjectPublicKeyInfo that must carry the RSASSA-PSS OID. getOID, getAlgParams and
 * getKeyData describe the key to the superclass. getKeyData and getEncoded cache their byte
 * arrays, and the parsing constructor seeds the full encoding from its input.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;

public class RSAPssPublicKey
    extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey
{
    public RSAPssPublicKey (BigInteger n, BigInteger e)
        throws InvalidParameterSpecException
    {
        super();
        this.n = n;
        this.e = e;
        parameters = new PSSParameters();
        // Parameters default to a fresh PSSParameterSpec; if init rejects it, the
        // InvalidParameterSpecException passes to the caller.
        parameters.init(new PSSParameterSpec());
    }
    public RSAPssPublicKey (BigInteger n, BigInteger e, PSSParameters params)
    {
        this.n = n;
        this.e = e;
        // The given object is stored by reference, not copied.
        parameters = params;
    }
    public RSAPssPublicKey (BigInteger n, BigInteger e, PSSParameterSpec params)
        throws InvalidParameterSpecException
    {
        super();
        this.n = n;
        this.e = e;
        parameters = new PSSParameters();
        // The spec is turned into a PSSParameters object here; a spec that init rejects makes this
        // constructor throw.
        parameters.init(params);
    }
    public RSAPssPublicKey (RSAPssPublicKeySpec spec)
    {
        // The spec's PSSParameters object is shared with the new key.
        this(spec.getN(), spec.getE(), spec.getParameters());
    }

   /**
    * create a public rsa key from the encoding.
    * this throws an InvalidKeyException if the algorithm identifier is not
    * the RSASSA-PSS OID.
    *
    */
    public RSAPssPublicKey (byte[] subjectPubKeyInfo)
        throws InvalidKeyException
    {
        try
        {
            SubjectPublicKeyInfo ki = new SubjectPublicKeyInfo(subjectPubKeyInfo);
            AlgorithmIdentifier algId = ki.getAlgorithmIdentifier();
            if (algId == null)
                throw new InvalidKeyException("Bad AlgorithmIdentifier.");
            // The OID is compared in string form, so an rsaEncryption key (1.2.840.113549.1.1.1)
            // is refused here even though its key data has the same shape.
            if (!OID.equals(algId.getAlgorithmOID().toString()))
                throw new InvalidKeyException("Bad algorithm OID.");
            AlgorithmParameters algParams = algId.getParameters();
            parameters = new PSSParameters();
            // The parameters are rebuilt from their DER encoding rather than from a spec object.
            parameters.init(algParams.getEncoded());
            ASN1Sequence seq = (ASN1Sequence) ki.getDecodedRawKey();
            // Element 0 is read as the modulus and element 1 as the public exponent.
            n = ((ASN1Integer)seq.get(0)).getBigInteger();
            e = ((ASN1Integer)seq.get(1)).getBigInteger();
            // This is set only after every step has succeeded, so getEncoded then returns the
            // caller's original bytes.
            encoded = subjectPubKeyInfo;
        }
        catch (Exception x)
        {
            // Every failure, including the InvalidKeyExceptions thrown above, is caught and
            // wrapped again, giving "Error parsing key encoding: " followed by the inner
            // exception's text.
            throw new InvalidKeyException("Error parsing key encoding: " + x.toString());
        }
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

    public PSSParameters getParameters()
    {
        return parameters;
    }

    public String getAlgorithm()
    {
        // The same name is returned however the key was built.
        return "RSASSA-PSS";
    }

    public byte[] getEncoded()
    {
        // The first call fills the cache from the superclass; later calls return that same array.
        if (encoded != null)
            return encoded;
        encoded = super.getEncoded();
        return encoded;
    }

    public String toString()
    {
        String nl = "";
        StringBuffer b = new StringBuffer();

        b.append("\nRSAPssPublicKey (" + n.bitLength() + ") [");

        nl = "\n";

        b.append(nl + "   modulus n = " + Hex.encodeWithSpace(n.toByteArray()));
        // Unlike the private exponent in the private key classes, e is printed in full.
        b.append(nl + "   public exponent e = " + Hex.encodeWithSpace(e.toByteArray()));

        b.append(nl + "   " + parameters.toString());
        b.append(nl + "]\n");

        return b.toString();
    }

    public ASN1ObjectIdentifier getOID()
    {
        return new ASN1ObjectIdentifier(RSAPssKeyFactory.OID);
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
        // No constructor sets encodedKey, so the first call always builds it from n then e; later
        // calls return the cached array.
        if (encodedKey != null)
            return encodedKey;
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(new ASN1Integer(n));
        seq.add(new ASN1Integer(e));
        encodedKey = ASN1Tools.derEncode(seq);
        return encodedKey;
    }

// Private instance variables.

    private static final long serialVersionUID = -2914977854717621670L;

    /**
     * Holds the same OID string as RSAPssKeyFactory.OID; the parsing constructor checks against
     * this one, while getOID uses the factory's.
     */
    public final static String OID = "1.2.840.113549.1.1.10";

    private BigInteger n;
    private BigInteger e;
    private PSSParameters parameters;
    private byte[] encodedKey;
    private byte[] encoded;
}
