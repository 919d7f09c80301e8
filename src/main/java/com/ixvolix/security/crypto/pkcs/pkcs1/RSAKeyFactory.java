/*
 * Builds this package's RSA key objects from key specs and DER encodings, and gives keys back as
 * specs. Public keys are read from a SubjectPublicKeyInfo and private keys from a PrivateKeyInfo.
 * In a PrivateKeyInfo the algorithm OID decides the path: OAEP and PSS OIDs hand the whole
 * encoding to their own key classes, and any other OID must be rsaEncryption. engineTranslateKey
 * ties the two directions together, turning a key into a spec with engineGetKeySpec and back into
 * a key with the generate methods. Decoding failures come out as InvalidKeySpecException.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.security.X509.X509EncodedKeySpec;
import com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.KeyFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * Key factory for plain RSA keys (rsaEncryption). Public keys come from RSA public key specs or
 * X.509 encodings, private keys from RSA private or CRT specs or PKCS#8 encodings; the PKCS#8 key
 * may be a PKCS #1 RSAPrivateKey or the SEQUENCE { n, d } that RSAPrivateKey writes. PKCS#8 OAEP
 * and PSS keys become RSAOaepPrivateKey and RSAPssPrivateKey, for the subclass factories.
 */
public class RSAKeyFactory
    extends KeyFactory
{
    /**
     * The rsaEncryption OID.
     */
    public final static String OID = "1.2.840.113549.1.1.1";

    public RSAKeyFactory()
    {
        super();
    }

// Public methods.

    public PublicKey generatePublic (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // A key spec gives the numbers directly, with no decoding.
        if (keySpec instanceof java.security.spec.RSAPublicKeySpec)
        {
            java.security.spec.RSAPublicKeySpec spec = (java.security.spec.RSAPublicKeySpec) keySpec;
            return new RSAPublicKey(spec.getModulus(), spec.getPublicExponent());
        }
        byte[] encoded;
        if (keySpec instanceof X509EncodedKeySpec)
            encoded = ((X509EncodedKeySpec) keySpec).getEncoded();
        else if (keySpec instanceof java.security.spec.X509EncodedKeySpec)
            encoded = ((java.security.spec.X509EncodedKeySpec) keySpec).getEncoded();
        else
            throw new InvalidKeySpecException("RSAKeyFactory: Unknown KeySpec type.");
        try
        {
            // SubjectPublicKeyInfo is SEQUENCE { AlgorithmIdentifier, BIT STRING }; its first
            // inner value is the AlgorithmIdentifier, whose OID comes first.
            DerValue spki = new DerValue(encoded);
            DerInputStream in = spki.getData();
            checkAlgorithm(in.getDerValue().getData().getOID().toString());
            // The BIT STRING holds the PKCS #1 SEQUENCE { n, e }. The element count is checked
            // next, and nothing may follow the BIT STRING.
            DerValue[] key = new DerInputStream(in.getBitString()).getSequence(2);
            if (key.length != 2 || in.available() != 0)
                throw new IOException("bad key");
            return new RSAPublicKey(key[0].getPositiveBigInteger(), key[1].getPositiveBigInteger());
        }
        catch (IOException x)
        {
            throw new InvalidKeySpecException("Unable to decode X509EncodedKeySpec: " + x.getMessage());
        }
    }

    public PrivateKey generatePrivate (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // The CRT spec is tested first because RSAPrivateCrtKeySpec extends RSAPrivateKeySpec. The
        // other order would build a plain key and drop the CRT values.
        if (keySpec instanceof java.security.spec.RSAPrivateCrtKeySpec)
            return new RSAPrivateCrtKey((java.security.spec.RSAPrivateCrtKeySpec) keySpec);
        if (keySpec instanceof java.security.spec.RSAPrivateKeySpec)
        {
            java.security.spec.RSAPrivateKeySpec spec = (java.security.spec.RSAPrivateKeySpec) keySpec;
            return new RSAPrivateKey(spec.getModulus(), spec.getPrivateExponent());
        }
        if (!(keySpec instanceof PKCS8EncodedKeySpec))
            throw new InvalidKeySpecException("RSAKeyFactory: Unknown KeySpec type.");
        byte[] encoded = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
        try
        {
            // PrivateKeyInfo is SEQUENCE { version, AlgorithmIdentifier, OCTET STRING }; the
            // version is read and skipped.
            DerInputStream in = new DerValue(encoded).getData();
            in.getBigInteger();
            String oid = in.getDerValue().getData().getOID().toString();
            // OAEP and PSS keys are handed the whole PKCS#8 encoding before the rsaEncryption
            // check, so their different OIDs are accepted.
            if (RSAOaepKeyFactory.OID.equals(oid))
                return new RSAOaepPrivateKey(encoded);
            if (RSAPssKeyFactory.OID.equals(oid))
                return new RSAPssPrivateKey(encoded);
            checkAlgorithm(oid);
            // The OCTET STRING holds either the two-element SEQUENCE { n, d } or a PKCS #1
            // RSAPrivateKey.
            DerValue[] key = new DerInputStream(in.getOctetString()).getSequence(9);
            if (key.length == 2)
                return new RSAPrivateKey(key[0].getPositiveBigInteger(), key[1].getPositiveBigInteger());
            // A PKCS #1 key needs version 0 and at least the eight values after it; a
            // three-element sequence, for example, is refused here. Elements after the ninth are
            // not read.
            if (key.length < 9 || key[0].getBigInteger().signum() != 0)
                throw new IOException("bad key");
            BigInteger[] v = new BigInteger[8];
            // v holds n, e, d, p, q, dP, dQ and qInv in the order the constructor takes them.
            for (int i = 0; i < 8; i++)
                v[i] = key[i + 1].getPositiveBigInteger();
            return new RSAPrivateCrtKey(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
        }
        catch (IOException | InvalidKeyException x)
        {
            // InvalidKeyException is reported the same way as a decoding fault.
            throw new InvalidKeySpecException("Unable to decode PKCS8EncodedKeySpec: " + x.getMessage());
        }
    }

// Overriding Engine methods.

    protected PublicKey engineGeneratePublic (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        return generatePublic(keySpec);
    }

    protected PrivateKey engineGeneratePrivate (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // A null spec is refused here with no message; generatePrivate would also refuse it, as an
        // unknown type.
        if (keySpec == null)
            throw new InvalidKeySpecException();
        return generatePrivate(keySpec);
    }

    /**
     * Gives the JDK RSA specs or the encoded specs of any RSA key.
     */
    protected <T extends KeySpec> T engineGetKeySpec (Key key, Class<T> keySpec)
        throws InvalidKeySpecException
    {
        KeySpec spec = null;
        // Checks run from the encoded specs to the RSA specs, and isAssignableFrom lets a caller
        // ask for a supertype. For example, KeySpec.class with a public key yields an
        // X509EncodedKeySpec.
        if (keySpec.isAssignableFrom(java.security.spec.X509EncodedKeySpec.class) && key instanceof PublicKey)
            spec = new java.security.spec.X509EncodedKeySpec(key.getEncoded());
        else if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class) && key instanceof PrivateKey)
            spec = new PKCS8EncodedKeySpec(key.getEncoded());
        else if (keySpec.isAssignableFrom(java.security.spec.RSAPublicKeySpec.class)
                 && key instanceof java.security.interfaces.RSAPublicKey)
        {
            java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey) key;
            spec = new java.security.spec.RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
        }
        else if (keySpec.isAssignableFrom(java.security.spec.RSAPrivateCrtKeySpec.class)
                 && key instanceof java.security.interfaces.RSAPrivateCrtKey)
        {
            // Asking for RSAPrivateKeySpec.class with a CRT key matches this branch first, so the
            // caller gets the full CRT spec, which the cast still accepts.
            java.security.interfaces.RSAPrivateCrtKey k = (java.security.interfaces.RSAPrivateCrtKey) key;
            spec = new java.security.spec.RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
                k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
                k.getPrimeExponentQ(), k.getCrtCoefficient());
        }
        else if (keySpec.isAssignableFrom(java.security.spec.RSAPrivateKeySpec.class)
                 && key instanceof java.security.interfaces.RSAPrivateKey)
        {
            java.security.interfaces.RSAPrivateKey k = (java.security.interfaces.RSAPrivateKey) key;
            spec = new java.security.spec.RSAPrivateKeySpec(k.getModulus(), k.getPrivateExponent());
        }
        // No branch matched, for example when an RSAPublicKeySpec is asked for with a private key.
        if (spec == null)
            throw new InvalidKeySpecException("Cannot give " + keySpec.getName() + " for " + key);
        // The cast holds because each branch builds a spec that keySpec is assignable from.
        return keySpec.cast(spec);
    }

    /**
     * Rebuilds any RSA key as a key of this package.
     */
    protected Key engineTranslateKey (Key key)
        throws InvalidKeyException
    {
        try
        {
            // The CRT interface extends the plain private one, so it is tested first to keep the
            // CRT values.
            if (key instanceof java.security.interfaces.RSAPrivateCrtKey)
                return engineGeneratePrivate(engineGetKeySpec(key, java.security.spec.RSAPrivateCrtKeySpec.class));
            if (key instanceof java.security.interfaces.RSAPrivateKey)
                return engineGeneratePrivate(engineGetKeySpec(key, java.security.spec.RSAPrivateKeySpec.class));
            if (key instanceof java.security.interfaces.RSAPublicKey)
                return engineGeneratePublic(engineGetKeySpec(key, java.security.spec.RSAPublicKeySpec.class));
        }
        catch (InvalidKeySpecException x)
        {
            throw new InvalidKeyException(x.getMessage());
        }
        // Reached only for keys that implement none of the three RSA interfaces.
        throw new InvalidKeyException("RSA key expected");
    }

    /**
     * The AlgorithmIdentifier must name rsaEncryption.
     */
    private static void checkAlgorithm (String oid)
        throws IOException
    {
        // Used for both encodings, so the message names the OID that was found.
        if (!OID.equals(oid))
            throw new IOException("not an RSA key: " + oid);
    }
}
