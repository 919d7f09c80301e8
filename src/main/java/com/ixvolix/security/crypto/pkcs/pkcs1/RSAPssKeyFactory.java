/*
 * Builds RSASSA-PSS keys from key specs. Public keys come from an RSAPssPublicKeySpec or from an
 * X.509 SubjectPublicKeyInfo encoding whose algorithm parameters are read as a PSSParameterSpec.
 * Private keys come from an RSAPssPrivateKeySpec; plain JDK RSA private specs are rewrapped into
 * this package's spec types and handed to the RSAKeyFactory superclass. engineGeneratePublic only
 * delegates to generatePublic, so both entry points behave the same.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.X509.X509EncodedKeySpec;
import com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.PublicKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class RSAPssKeyFactory
    extends RSAKeyFactory
{
    public RSAPssKeyFactory()
    {
        super();
    }

    /**
     * The RSASSA-PSS algorithm identifier, which the PSS key classes return from getOID.
     */
    public final static String OID = "1.2.840.113549.1.1.10";

// Public methods.

    public PublicKey generatePublic (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof RSAPssPublicKeySpec)
            return new RSAPssPublicKey( (RSAPssPublicKeySpec) keySpec);
        // Both this package's X509EncodedKeySpec and the JDK one are accepted; they differ only in
        // how the encoded bytes are fetched.
        if (keySpec instanceof X509EncodedKeySpec || keySpec instanceof java.security.spec.X509EncodedKeySpec)
        {
            byte[] encKey;
            if (keySpec instanceof X509EncodedKeySpec)
                encKey = ((X509EncodedKeySpec) keySpec).getEncoded();
            else
                encKey = ((java.security.spec.X509EncodedKeySpec) keySpec).getEncoded();
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
            ASN1Sequence seq;
            try
            {
                // Any decoding failure becomes an InvalidKeySpecException, so callers see a single
                // exception type.
                ASN1Tools.derDecode(encKey, spki);
            }
            catch (Exception x)
            {
                throw new InvalidKeySpecException("Unable to decode X509EncodedKeySpec.");
            }
            try
            {
                // The PSS parameters come from the AlgorithmIdentifier; if they cannot be read as
                // a PSSParameterSpec, the exception is caught below and reported as a decode
                // failure.
                PSSParameterSpec params = spki.getAlgorithmIdentifier().getParameters().getParameterSpec(PSSParameterSpec.class);
                seq = (ASN1Sequence) spki.getDecodedRawKey();
                // The key must have exactly two elements, modulus then public exponent; any other
                // count is rejected.
                if (seq.size() != 2)
                    throw new InvalidKeySpecException("Unable to decode X509EncodedKeySpec.");
                // Example of the unsigned step: an INTEGER that decodes to -32767 has the bytes 80
                // 01, which the next line reads as 32769. A positive modulus is unchanged.
                BigInteger modulus = ((ASN1Integer)seq.get(0)).getBigInteger();
                // treat the modulus bytes as unsigned
                modulus = new BigInteger(1, modulus.toByteArray());
                BigInteger publicExponent = ((ASN1Integer)seq.get(1)).getBigInteger();
                return new RSAPssPublicKey(modulus, publicExponent, params);
            }
            catch (Exception x)
            {
                throw new InvalidKeySpecException("Unable to decode X509EncodedKeySpec.");
            }
        }
        // Every other spec type ends here, including null, because null fails each instanceof
        // test.
        throw new InvalidKeySpecException("RSAPssKeyFactory: Unknown KeySpec type.");
    }

// Overriding Engine methods.

    protected PrivateKey engineGeneratePrivate (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec==null)
            throw new InvalidKeySpecException();
        // A PSS spec keeps its PSSParameters object, which the new key shares.
        if (keySpec instanceof RSAPssPrivateKeySpec)
        {
            RSAPssPrivateKeySpec spec = (RSAPssPrivateKeySpec)keySpec;
            return new RSAPssPrivateKey(spec.getModulus(), spec.getPrivateExponent(), spec.getParameters());
        }
        else if (keySpec instanceof java.security.spec.RSAPrivateCrtKeySpec)
        {
            // This branch must come before the plain RSAPrivateKeySpec test, because the JDK's
            // RSAPrivateCrtKeySpec extends RSAPrivateKeySpec and would otherwise be taken by that
            // branch.
            return super.engineGeneratePrivate(
                    new RSAPrivateCrtKeySpec( (java.security.spec.RSAPrivateCrtKeySpec) keySpec)
                    );
        }
        else if (keySpec instanceof java.security.spec.RSAPrivateKeySpec)
        {
            return super.engineGeneratePrivate(
                    new RSAPrivateKeySpec( (java.security.spec.RSAPrivateKeySpec) keySpec)
                    );
        }
        // Any other spec type goes to the superclass unchanged.
        return super.engineGeneratePrivate(keySpec);
    }

    protected java.security.PublicKey engineGeneratePublic (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        return generatePublic(keySpec);
    }
}
