/*
 * Runs password-based encryption by deriving a key and handing the real work to a JCA
 * javax.crypto.Cipher. initEncrypt and initDecrypt read a PBES2ParameterSpec, accept one
 * key-derivation OID only, and run PBKDF2 over the PBEKey's encoded bytes. getDefaultKeySize maps
 * the encryption-scheme OID to a transformation and a default key length. The resulting delegate
 * is kept in a field that the block size, IV, output size, parameter, update and doFinal methods
 * all forward to, so one init method must run before any of them.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.blockciphers.Cipher;
import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.security.crypto.kdf.PBKDF2;
import com.ixvolix.security.crypto.kdf.PBKDF2ParameterSpec;
import com.ixvolix.security.provider.Registry;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class implementing PKCS #5 v2.0 cipher encryption scheme.
 */
public class PBES2 extends Cipher {
    
    /**
     * Public constant for callers; no method in this class compares against it.
     */
    public static final String OID = "1.2.840.113549.1.5.13";

    /**
     * Delegate cipher, null until initEncrypt or initDecrypt succeeds and replaced by each later
     * init.
     */
    private javax.crypto.Cipher cipher;
    /**
     * Rebuilt as a fresh PBKDF2 on every init and used only to derive the key during that init.
     */
    private KeyDerivation kdf;
    /**
     * Written by getDefaultKeySize and read by getInstance right after, so its value is only
     * meaningful inside an init call.
     */
    private String transform;

    /** @return A short name for this transformation. */
    public String getName() {
        return "PBES2";
    }
    
    /**
     * Key unwrapping is not supported by this scheme.
     *
     * @exception NoSuchAlgorithmException Always.
     */
    protected Key engineUnwrap(byte[] wrapped, String algorithm, int keyType) throws InvalidKeyException, NoSuchAlgorithmException {
    	throw new NoSuchAlgorithmException("No supported algorithm.");
    }

    public int getKeySize(Key key) throws InvalidKeyException {
        if (!(key instanceof PBEKey)) {
            throw new InvalidKeyException("Unsupported key type: " + key);
        }
        // Reports bits from the encoded key length, e.g. a 16-byte encoding gives 16 << 3 = 128.
        return (key.getEncoded().length << 3);
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public byte[] getIV() {
        return cipher.getIV();
    }

    public int getOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    public AlgorithmParameterSpec getParameters() {
        try {
            // Looks the spec up by the delegate's algorithm name; any failure, including the null
            // delegate before init, surfaces as an unchecked RuntimeException.
            return Registry.getAlgParamSpec(cipher.getAlgorithm());
        } catch (Exception x) {
            throw new RuntimeException("Internal error: " + x.getMessage());
        }
    }

    public void initEncrypt(Key key, AlgorithmParameterSpec spec, SecureRandom rnd) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(spec instanceof PBES2ParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Unsupported type: " + spec);
        }

        PBES2ParameterSpec p2spec = (PBES2ParameterSpec)spec;
        AlgorithmIdentifier kdfID = p2spec.getKeyDerivationFunction();
        String oid = kdfID.getAlgorithmOID().toString();

        if (!oid.equals("1.2.840.113549.1.5.12")) {
            throw new InvalidAlgorithmParameterException("Unsupported key derivation function: " + oid);
        }

        AlgorithmIdentifier schemeID = p2spec.getEncryptionScheme();
        oid = schemeID.getAlgorithmOID().toString();
        // Called before any key derivation so that an unknown scheme OID is rejected early and the
        // transform field is set before getInstance reads it.
        int keySize = getDefaultKeySize(oid);
        PBKDF2ParameterSpec kdf2spec;

        try {
            kdf2spec = kdfID.getParameters().getParameterSpec(PBKDF2ParameterSpec.class);
            int size = kdf2spec.getKeySize();
            // A zero key size in the PBKDF2 parameters means "use the scheme default", e.g. a
            // scheme mapping to 24 derives 24 bytes and writes 24 back into the spec that kdf.init
            // receives.
            if (size == 0) {
                size = keySize;
                kdf2spec.setKeySize(size);
            }
            // A nonzero size from the parameters overrides the scheme default as given, with no
            // check against the cipher.
            keySize = size;
        } catch (InvalidParameterSpecException x) {
            throw new InvalidAlgorithmParameterException("InvalidParameterSpecException: " + x.getMessage());
        } catch (IllegalArgumentException x) {
            // Every parsing failure is reported as InvalidAlgorithmParameterException, with the
            // original exception kind only kept in the message text.
            throw new InvalidAlgorithmParameterException("NoSuchAlgorithmException: " + x.getMessage());
        } catch (Exception ex) {
            throw new InvalidAlgorithmParameterException("NoSuchAlgorithmException: " + ex.getMessage());
        }

        kdf = new PBKDF2();

        // Unlike initDecrypt, the key type is checked only after the parameters are parsed, so a
        // bad spec is reported before a bad key.
        if (!(key instanceof PBEKey)) {
            throw new InvalidKeyException("Unsupported key type: " + key);
        }

        kdf.init(key.getEncoded(), kdf2spec);
        byte[] encryptionKeyBytes = kdf.deriveKey(keySize);
        // The key is labelled with the scheme OID string rather than the transform name; the
        // delegate receives it only through init.
        SecretKeySpec encryptionKey = new SecretKeySpec(encryptionKeyBytes, oid);
        IvParameterSpec ivParams = null;
        byte[] iv = null;

        try {
            // Element 1 of the scheme identifier holds its parameters: an ASN.1 NULL means no IV,
            // and an octet string supplies the IV bytes.
            ASN1Type parameter = ((ASN1Opaque)schemeID.get(1)).getInnerType();

            if (parameter instanceof ASN1Null) {
                iv = null;
            } else {
                iv = ((ASN1OctetString)parameter).getByteArray();
            }

            if (iv != null) {
                ivParams = new IvParameterSpec(iv, 0, iv.length);
            }
        } catch (NullPointerException ne) {
            throw new InvalidAlgorithmParameterException(ne.getMessage());
        } catch (Exception x) {}

        // Cipher related
        try {
            // The provider is named explicitly, so the transform must be one that provider
            // supplies.
            cipher = javax.crypto.Cipher.getInstance(transform, "AMB");
        } catch (Exception x) {
            throw new InvalidAlgorithmParameterException("Did not find block cipher: " + x.getMessage());
        }

        // For the OID mapped to RC2/CBC, the scheme parameters are decoded as an RC2ParameterSpec
        // instead of a raw IV; other schemes go straight to init, whose own exceptions propagate
        // unwrapped.
        if (!oid.equals("1.2.840.113549.3.2")) {
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, encryptionKey, ivParams, rnd);
        } else {
            try {
                RC2ParameterSpec ps = schemeID.getParameters().getParameterSpec(RC2ParameterSpec.class);
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, encryptionKey, ps, rnd);
            } catch (Exception x) {
                throw new InvalidAlgorithmParameterException(x.getMessage());
            }
        }
    }

    /**
     * Returns the default derived-key length in bytes for a scheme OID and sets transform as a
     * side effect. Branches that leave transform untouched keep AES/CBC/PKCS5Padding, e.g.
     * "2.16.840.1.101.3.4.1.42" gives 32 bytes with AES/CBC. An unknown OID throws, but only after
     * transform has been reset to that AES default.
     */
    private int getDefaultKeySize(String encryptionOID) throws InvalidAlgorithmParameterException {
        int keySize;
        transform = "AES/CBC/PKCS5Padding";  // default transformation

        // Two OIDs share the 24-byte DESede mapping, while the next branch uses the same DESede
        // transform with only 16 bytes.
        if (encryptionOID.equals("1.2.840.113549.3.7") || encryptionOID.equals("1.2.840.113549.1.12.1.3")) {
            keySize = 24;
            transform = "DESede/CBC/PKCS5Padding";
        } else if (encryptionOID.equals("1.2.840.113549.1.12.1.4")) {
            keySize = 16;
            transform = "DESede/CBC/PKCS5Padding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.2")) {
            keySize = 16;
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.1")) {
            keySize = 16;
            transform = "AES/ECB/PKCS5Padding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.4")) {
            keySize = 16;
            transform = "AES/CFB/NoPadding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.3")) {
            keySize = 16;
            transform = "AES/OFB/NoPadding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.22")) {
            keySize = 24;
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.24")) {
            keySize = 24;
            transform = "AES/CFB/NoPadding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.23")) {
            keySize = 24;
            transform = "AES/OFB/NoPadding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.21")) {
            keySize = 24;
            transform = "AES/ECB/PKCS5Padding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.42")) {
            keySize = 32;
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.44")) {
            keySize = 32;
            transform = "AES/CFB/NoPadding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.43")) {
            keySize = 32;
            transform = "AES/OFB/NoPadding";
        } else if (encryptionOID.equals("2.16.840.1.101.3.4.1.41")) {
            keySize = 32;
            transform = "AES/ECB/PKCS5Padding";
        } else if (encryptionOID.equals("1.2.804.2.1.1.1.1.1.1.1")) {
            keySize = 32;
            transform = "GOST28147/ECB/PKCS5Padding";
        } else if (encryptionOID.equals("1.2.804.2.1.1.1.1.1.1.3")) {
            keySize = 32;
            transform = "GOST28147/CFB/NoPadding";
        } else if (encryptionOID.equals("1.2.804.2.1.1.1.1.1.1.2")) {
            keySize = 32;
            transform = "GOST28147/OFB/NoPadding";
        } else if (encryptionOID.equals("1.2.840.113549.3.2")) {
            keySize = 16;
            transform = "RC2/CBC/PKCS5Padding";
        } else if (encryptionOID.equals("1.3.14.3.2.6")) {
            // The DES branches all use 8 bytes and differ only in mode and padding.
            keySize = 8;
            transform = "DES/ECB/PKCS5Padding";
        } else if (encryptionOID.equals("1.3.14.3.2.7")) {
            keySize = 8;
            transform = "DES/CBC/PKCS5Padding";
        } else if (encryptionOID.equals("1.3.14.3.2.9")) {
            keySize = 8;
            transform = "DES/CFB/NoPadding";
        } else if (encryptionOID.equals("1.3.14.3.2.8")) {
            keySize = 8;
            transform = "DES/OFB/NoPadding";
        } else {
            throw new InvalidAlgorithmParameterException("Unsupported type encryption scheme: " + encryptionOID);
        }

        return keySize;
    }

    /**
     * Mirrors initEncrypt without a SecureRandom, and rejects a non-PBEKey key before looking at
     * the spec.
     */
    public void initDecrypt(Key key, AlgorithmParameterSpec spec) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(key instanceof PBEKey)) {
            throw new InvalidKeyException("Unsupported key type: " + key);
        }

        if (!(spec instanceof PBES2ParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Unsupported type: " + spec);
        }

        PBES2ParameterSpec p2spec = (PBES2ParameterSpec)spec;
        AlgorithmIdentifier kdfID = p2spec.getKeyDerivationFunction();
        String oid = kdfID.getAlgorithmOID().toString();

        if (!oid.equals("1.2.840.113549.1.5.12")) {
            throw new InvalidAlgorithmParameterException("Unsupported key derivation function: " + oid);
        }

        kdf = new PBKDF2();
        PBKDF2ParameterSpec kdf2spec;
        AlgorithmIdentifier schemeID = p2spec.getEncryptionScheme();
        oid = schemeID.getAlgorithmOID().toString();
        int keySize = getDefaultKeySize(oid);

        try {
            kdf2spec = kdfID.getParameters().getParameterSpec(PBKDF2ParameterSpec.class);
            int size = kdf2spec.getKeySize();
            if (size == 0) {
                size = keySize;
                kdf2spec.setKeySize(size);
            }
            keySize = size;
        } catch (InvalidParameterSpecException x) {
            throw new InvalidAlgorithmParameterException("InvalidParameterSpecException: " + x.getMessage());
        } catch (IllegalArgumentException x) {
            throw new InvalidAlgorithmParameterException("NoSuchAlgorithmException: " + x.getMessage());
        } catch (Exception ex) {
            throw new InvalidAlgorithmParameterException("NoSuchAlgorithmException: " + ex.getMessage());
        }

        kdf.init(key.getEncoded(), kdf2spec);
        byte[] encryptionKeyBytes = kdf.deriveKey(keySize);
        SecretKeySpec encryptionKey = new SecretKeySpec(encryptionKeyBytes, oid);
        AlgorithmParameters encryptionParams = null;

        try {
            cipher = javax.crypto.Cipher.getInstance(transform, "AMB");
        } catch (Exception x) {
            throw new InvalidAlgorithmParameterException("Did not find block cipher: " + x.getMessage());
        }

        try {
            // Any failure while reading the scheme parameters leaves them null. The RC2 branch
            // then hits a NullPointerException, which is rethrown as
            // InvalidAlgorithmParameterException whose message may be null.
            encryptionParams = schemeID.getParameters();
        } catch (Exception x) {
            encryptionParams = null;
        }

        if (oid.equals("1.2.840.113549.3.2")) {
            try {
                RC2ParameterSpec ps = encryptionParams.getParameterSpec(RC2ParameterSpec.class);

                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, encryptionKey, ps);
            } catch (Exception x) {
                throw new InvalidAlgorithmParameterException(x.getMessage());
            }
        } else {
            byte[] iv = null;

            // Same IV extraction as in initEncrypt, except that other failures explicitly reset iv
            // to null before the delegate is initialised.
            try {
                ASN1Type parameter = ((ASN1Opaque)schemeID.get(1)).getInnerType();

                if (parameter instanceof ASN1Null) {
                    iv = null;
                } else {
                    iv = ((ASN1OctetString)parameter).getByteArray();
                }

            } catch (NullPointerException ne) {
                throw new InvalidAlgorithmParameterException(ne.getMessage());
            } catch (Exception x) {
                iv = null;
            }

            // With no IV the delegate gets a null spec, so any IV handling is left to the delegate
            // and provider.
            IvParameterSpec ivParams = (iv == null) ? null : new IvParameterSpec(iv, 0, iv.length);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, encryptionKey, ivParams);
        }
    }

    /**
     * Mode is fixed by the scheme OID through getDefaultKeySize, so every attempt to change it is
     * rejected.
     */
    public void setMode(String mode) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("Unsupported mode");
    }

    /**
     * Padding is likewise fixed by the chosen transform and cannot be set.
     */
    public void setPadding(String pad) throws NoSuchPaddingException {
        throw new NoSuchPaddingException("Not supported padding");
    }

    public byte[] update(byte[] in, int offset, int length) {
        // Forwards to the delegate unchanged; calling any of these before an init method fails
        // with a NullPointerException.
        return cipher.update(in, offset, length);
    }

    public int update(byte[] in, int inOffset, int length, byte[] out, int offset) throws ShortBufferException {
        return cipher.update(in, inOffset, length, out, offset);
    }

    public byte[] doFinal(byte[] in, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
        // Final padding checks and removal happen in the delegate, so its BadPaddingException
        // reaches the caller directly.
        return cipher.doFinal(in, offset, length);
    }

    public int doFinal(byte[] in, int inOffset, int length, byte[] out, int offset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(in, inOffset, length, out, offset);
    }

    public int doFinal(byte[] out, int offset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return (cipher.doFinal(out, offset));
    }

	@Override
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		// Wrapping is rejected with InvalidKeyException, whereas unwrapping is rejected with
		// NoSuchAlgorithmException.
		throw new InvalidKeyException("No supported algorithm.");
	}
}
