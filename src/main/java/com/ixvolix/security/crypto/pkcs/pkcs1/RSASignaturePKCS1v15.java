/*
 * Creates and checks RSASSA-PKCS1-v1_5 signatures through the JCESignature interface. An init
 * method picks the key and fetches a fresh digest. update feeds either that digest or, in raw
 * mode, a buffer meant to hold a finished hash. sign and verify both take the hash through
 * digest(), which also clears it for the next message. They encode the hash as a DigestInfo padded
 * to the modulus length and apply the private or public RSA exponent. The static key converters
 * are shared with the PKCS1_v1_5 cipher.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.security.provider.JCESignature;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSASSA-PKCS1-v1_5 signatures (PKCS #1). The nested classes SHA1 ... SHA512 hash the data; the
 * Raw variants take the already computed hash value of their digest as the data.
 */
public class RSASignaturePKCS1v15 extends JCESignature
{
    private static final long serialVersionUID = 1L;

    private final String mdName;
    /**
     * Written into the DigestInfo; it names the same digest as mdName in each variant below.
     */
    private final String mdOID;
    private final boolean raw;
    /**
     * Created anew by every init; raw mode uses it only for its output length. Being transient, it
     * is null after deserialization until an init runs.
     */
    private transient MessageDigest md;
    /**
     * In raw mode the caller's hash value collects here until sign or verify.
     */
    private final ByteArrayOutputStream hash = new ByteArrayOutputStream();
    /**
     * Only one of the two keys is set at a time; it decides whether sign or verify may run.
     */
    private RSAPublicKey pubKey;
    private RSAPrivateKey privKey;

    /**
     * @param mdName The digest name in the AMB provider.
     * @param mdOID The digest OID written into the DigestInfo.
     * @param raw true if the data is the hash value itself.
     */
    protected RSASignaturePKCS1v15 (String mdName, String mdOID, boolean raw)
    {
        this.mdName = mdName;
        this.mdOID = mdOID;
        this.raw = raw;
    }

    public void initSign (PrivateKey privateKey, SecureRandom random)
        throws InvalidKeyException
    {
        privKey = toPrivateKey(privateKey);
        pubKey = null;
        // Each init starts a new message, dropping any data passed in before.
        reset();
    }

    public void initVerify (PublicKey publicKey)
        throws InvalidKeyException
    {
        pubKey = toPublicKey(publicKey);
        privKey = null;
        reset();
    }

    public void setParameters (AlgorithmParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        // This scheme has no parameters, so any call is refused.
        throw new InvalidAlgorithmParameterException("No parameters for PKCS #1 v1.5 signatures");
    }

    public void update (byte b)
    {
        // Raw mode only buffers; the length is checked when the signature is made or checked.
        if (raw)
            hash.write(b);
        else
            md.update(b);
    }

    public void update (byte[] data, int offset, int length)
    {
        if (raw)
            hash.write(data, offset, length);
        else
            md.update(data, offset, length);
    }

    public byte[] sign ()
        throws SignatureException
    {
        if (privKey == null)
            throw new SignatureException("Not initialized for signing");
        // k is the modulus length in bytes: 2048 bits give 256.
        int k = (privKey.getN().bitLength() + 7) / 8;
        try
        {
            // The DigestInfo for mdOID and the hash is padded to k bytes. RSADP on it is the RSA
            // signing operation, and I2OSP writes the result at exactly k bytes.
            byte[] em = PKCS1Operations.EMSA_PKCS1_v1_5_ENCODE(digest(), mdOID, k);
            return PKCS1Operations.I2OSP(PKCS1Operations.RSADP(privKey, PKCS1Operations.OS2IP(em)), k);
        }
        catch (PKCS1Exception e)
        {
            throw new SignatureException(e.getMessage());
        }
    }

    /**
     * A signature of the wrong length or that does not give the expected encoded message is
     * refused with false.
     */
    public boolean verify (byte[] signature)
        throws SignatureException
    {
        if (pubKey == null)
            throw new SignatureException("Not initialized for verification");
        int k = (pubKey.getN().bitLength() + 7) / 8;
        // The hash is taken before the length check, so the data is used up and the next message
        // starts clean even when false is returned.
        byte[] expected = digest();
        if (signature.length != k)
            return false;
        try
        {
            byte[] em = PKCS1Operations.I2OSP(PKCS1Operations.RSAEP(pubKey, PKCS1Operations.OS2IP(signature)), k);
            // Instead of parsing the recovered block, the expected block is built again and the
            // two are compared whole, so any difference in padding or DigestInfo fails the check.
            return MessageDigest.isEqual(em, PKCS1Operations.EMSA_PKCS1_v1_5_ENCODE(expected, mdOID, k));
        }
        catch (PKCS1Exception e)
        {
            // Faults in the RSA step count as a failed check rather than an error.
            return false;
        }
    }

    /**
     * The hash of the data so far, and a fresh start for the next message.
     */
    private byte[] digest ()
        throws SignatureException
    {
        // MessageDigest.digest resets the digest, so it is ready for the next message.
        if (!raw)
            return md.digest();
        byte[] h = hash.toByteArray();
        // Cleared before the length check, so a wrong-length hash does not carry into the next
        // message.
        hash.reset();
        // Raw input must be exactly one hash long: 32 bytes for RawSHA256 and 64 for RawSHA512.
        if (h.length != md.getDigestLength())
            throw new SignatureException("Hash value of " + md.getDigestLength() + " bytes expected");
        return h;
    }

    private void reset ()
        throws InvalidKeyException
    {
        hash.reset();
        try
        {
            // Each init gets a fresh instance from the AMB provider. A missing digest is reported
            // as a key error because only the init methods call this.
            md = MessageDigest.getInstance(mdName, "AMB");
        }
        catch (Exception e)
        {
            throw new InvalidKeyException("Digest " + mdName + ": " + e.getMessage());
        }
    }

    /**
     * Any RSA public key as a key of this package.
     */
    static RSAPublicKey toPublicKey (Key key)
        throws InvalidKeyException
    {
        // A key of this package is returned as it is; a JDK key is rebuilt from its modulus and
        // exponent.
        if (key instanceof RSAPublicKey)
            return (RSAPublicKey) key;
        if (key instanceof java.security.interfaces.RSAPublicKey)
        {
            java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey) key;
            return new RSAPublicKey(k.getModulus(), k.getPublicExponent());
        }
        throw new InvalidKeyException("RSA public key expected");
    }

    /**
     * Any RSA private key as a key of this package (modulus and private exponent).
     */
    static RSAPrivateKey toPrivateKey (Key key)
        throws InvalidKeyException
    {
        if (key instanceof RSAPrivateKey)
            return (RSAPrivateKey) key;
        if (key instanceof java.security.interfaces.RSAPrivateKey)
        {
            java.security.interfaces.RSAPrivateKey k = (java.security.interfaces.RSAPrivateKey) key;
            // Only the modulus and private exponent are taken, so the CRT values of a JDK CRT key
            // are not carried over.
            return new RSAPrivateKey(k.getModulus(), k.getPrivateExponent());
        }
        throw new InvalidKeyException("RSA private key expected");
    }

    /**
     * The hashing variants; each pairs a digest name with the OID of the same digest.
     */
    public static final class SHA1 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public SHA1 ()
        {
            super("SHA1", "1.3.14.3.2.26", false);
        }
    }

    public static final class SHA224 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public SHA224 ()
        {
            super("SHA224", "2.16.840.1.101.3.4.2.4", false);
        }
    }

    public static final class SHA256 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public SHA256 ()
        {
            super("SHA256", "2.16.840.1.101.3.4.2.1", false);
        }
    }

    public static final class SHA384 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public SHA384 ()
        {
            super("SHA384", "2.16.840.1.101.3.4.2.2", false);
        }
    }

    public static final class SHA512 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public SHA512 ()
        {
            super("SHA512", "2.16.840.1.101.3.4.2.3", false);
        }
    }

    /**
     * The raw variants use the same names and OIDs but expect the hash value as the data.
     */
    public static final class RawSHA1 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public RawSHA1 ()
        {
            super("SHA1", "1.3.14.3.2.26", true);
        }
    }

    public static final class RawSHA224 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public RawSHA224 ()
        {
            super("SHA224", "2.16.840.1.101.3.4.2.4", true);
        }
    }

    public static final class RawSHA256 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public RawSHA256 ()
        {
            super("SHA256", "2.16.840.1.101.3.4.2.1", true);
        }
    }

    public static final class RawSHA384 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public RawSHA384 ()
        {
            super("SHA384", "2.16.840.1.101.3.4.2.2", true);
        }
    }

    public static final class RawSHA512 extends RSASignaturePKCS1v15
    {
        private static final long serialVersionUID = 1L;

        public RawSHA512 ()
        {
            super("SHA512", "2.16.840.1.101.3.4.2.3", true);
        }
    }
}
