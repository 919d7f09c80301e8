/*
 * Signs and verifies with RSASSA-PSS. initSign and initVerify keep one key and clear the other, so
 * only the matching one of sign and verify can run. Both init methods, and setParameters, call
 * reset, which creates a fresh digest for the current spec; update needs one of these calls first,
 * since only reset creates the digest. update feeds message bytes into that digest. sign and
 * verify then take its value, which also resets it for the next message, and pass it through the
 * PKCS1Operations encoding and RSA primitive.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.security.provider.JCESignature;
import com.ixvolix.security.provider.Registry;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSASSA-PSS signatures (PKCS #1) with MGF1 over the message digest and the trailer 0xBC. The
 * digest and salt length come from a PSSParameterSpec (this package's or the JDK's); the default is
 * SHA-1 with a 20-byte salt.
 */
public class RSASignaturePSS extends JCESignature
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept across init calls; reset reads the hash name from it each time.
     */
    private PSSParameterSpec spec = new PSSParameterSpec();
    /**
     * Not serialized; reset rebuilds it from the spec.
     */
    private transient MessageDigest md;
    /**
     * Used only by sign, to fill the salt.
     */
    private SecureRandom random;
    private RSAPublicKey pubKey;
    private RSAPrivateKey privKey;

    public RSASignaturePSS ()
    {
    }

    public void initSign (PrivateKey privateKey, SecureRandom random)
        throws InvalidKeyException
    {
        privKey = RSASignaturePKCS1v15.toPrivateKey(privateKey);
        // Clearing the other key makes verify refuse after initSign.
        pubKey = null;
        this.random = random != null ? random : Registry.getSecureRandom();
        // Starting with a new digest drops any bytes fed before this init.
        reset();
    }

    public void initVerify (PublicKey publicKey)
        throws InvalidKeyException
    {
        pubKey = RSASignaturePKCS1v15.toPublicKey(publicKey);
        privKey = null;
        reset();
    }

    /**
     * Takes this package's PSSParameterSpec or the JDK one; only trailer field 1 (0xBC) is known.
     */
    public void setParameters (AlgorithmParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        PSSParameterSpec s;
        if (params instanceof PSSParameterSpec)
            s = (PSSParameterSpec) params;
        else if (params instanceof java.security.spec.PSSParameterSpec)
        {
            try
            {
                s = new PSSParameterSpec((java.security.spec.PSSParameterSpec) params);
            }
            catch (ClassCastException e)
            {
                // A ClassCastException from the conversion is reported as a mask function other
                // than MGF1.
                throw new InvalidAlgorithmParameterException("Only MGF1 is supported");
            }
        }
        else
            throw new InvalidAlgorithmParameterException("PSSParameterSpec expected");
        if (s.getTrailerField() != PSSParameterSpec.DEFAULT_TRAILER_FIELD)
            throw new InvalidAlgorithmParameterException("Unsupported trailer field " + s.getTrailerField());
        // If the new digest can't be created, the old spec comes back. md also keeps its previous
        // digest, because reset only assigns on success.
        PSSParameterSpec old = spec;
        spec = s;
        try
        {
            reset();
        }
        catch (InvalidKeyException e)
        {
            spec = old;
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    public void update (byte b)
    {
        md.update(b);
    }

    public void update (byte[] data, int offset, int length)
    {
        md.update(data, offset, length);
    }

    public byte[] sign ()
        throws SignatureException
    {
        if (privKey == null)
            throw new SignatureException("Not initialized for signing");
        // emBits is modBits - 1, so the encoded value stays below n. For a 2048-bit modulus:
        // emBits 2047 and a 256-byte signature.
        int modBits = privKey.getN().bitLength();
        byte[] salt = new byte[spec.getSaltLength()];
        random.nextBytes(salt);
        try
        {
            // md.digest() is evaluated before EMSA_PSS_ENCODE receives md, so the digest is
            // already reset when the encoding reuses it.
            byte[] em = PKCS1Operations.EMSA_PSS_ENCODE(md.digest(), salt, modBits - 1, md);
            return PKCS1Operations.I2OSP(PKCS1Operations.RSADP(privKey, PKCS1Operations.OS2IP(em)), (modBits + 7) / 8);
        }
        catch (PKCS1Exception e)
        {
            throw new SignatureException(e.getMessage());
        }
    }

    /**
     * A signature of the wrong length or with a bad encoding is refused with false.
     */
    public boolean verify (byte[] signature)
        throws SignatureException
    {
        if (pubKey == null)
            throw new SignatureException("Not initialized for verification");
        int modBits = pubKey.getN().bitLength();
        // The digest is taken before the length check, so a rejected signature still resets it.
        byte[] mHash = md.digest();
        if (signature.length != (modBits + 7) / 8)
            return false;
        try
        {
            // (modBits + 6) / 8 is the byte length of emBits. For a 1025-bit modulus the signature
            // is 129 bytes but EM is 128.
            byte[] em = PKCS1Operations.I2OSP(PKCS1Operations.RSAEP(pubKey, PKCS1Operations.OS2IP(signature)), (modBits + 6) / 8);
            return PKCS1Operations.EMSA_PSS_VERIFY(mHash, em, spec.getSaltLength(), modBits - 1, md);
        }
        catch (PKCS1Exception e)
        {
            // Encoding and range failures give false instead of an exception.
            return false;
        }
    }

    private void reset ()
        throws InvalidKeyException
    {
        try
        {
            // Any lookup failure becomes InvalidKeyException, so the init methods report it;
            // setParameters turns it into InvalidAlgorithmParameterException.
            md = MessageDigest.getInstance(spec.getHashAlgorithm(), "AMB");
        }
        catch (Exception e)
        {
            throw new InvalidKeyException("Digest " + spec.getHashAlgorithm() + ": " + e.getMessage());
        }
    }
}
