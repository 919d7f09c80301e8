package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.blockciphers.AESCipher;
import com.ixvolix.security.crypto.blockciphers.DESKey;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.dsa.DSAPublicKey;
import com.ixvolix.security.crypto.gost34310.GOST34310ParameterSpec;
import com.ixvolix.util.ByteUtils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class supports the Diffie-Hellman protocol for key exchange.
 * The protocol specifies how two parties can agree upon a shared secret.
 *<p>
 * Steps for each party:
 *<ol>
 *<li>
 * Generate a KeyPair using a KeyPairGenerator and a DHParameterSpec.
 * The result is a DHPrivateKey and a DHPublicKey.
 *<li>
 *   Send the public key to the other party.
 *<li>
 *   Create a KeyAgreement instance:<br>
 *   <code>KeyAgreement keyAgree = KeyAgreement.getInstance("DH", "AMB");</code>
 *<li>
 *   Call the <code>init()</code> method of the
 *   <code>KeyAgreement</code> instance, passing it the private key.
 *<li>Process the public key from the other party:
 *<pre>
 *  keyAgree.doPhase(otherPublicKey, true);</pre>
 *<li>Generate the shared secret:
 *<pre>
 *  byte[] k = keyAgree.generateSecret();</pre>
 *</ol>
 */
public final class DHKeyAgreement extends KeyAgreementSpi
{
    /**
     * Set only by a successful doPhase. It is cleared by init and by every secret generation, so
     * each doPhase yields at most one secret.
     */
    private boolean generateSecret = false;
    private BigInteger p = null;
    private BigInteger g = null;
    private BigInteger q = null;
    private byte[]     sBox = null;
    private BigInteger x = BigInteger.ZERO;
    private BigInteger y = BigInteger.ZERO;

    private static final BigInteger TWO = BigInteger.valueOf(2L);

    public DHKeyAgreement()
    {
    }

    /**
     * This method initializes this KeyAgreement instance with the
     * caller's private key.
     * @param key the private key of the caller
     * @param random optional source of randomness
     * @exception InvalidKeyException if the key argument is not a supported private key
     */
    protected final void engineInit(Key key, SecureRandom random) throws InvalidKeyException
    {
        // With null params the branch that throws InvalidAlgorithmParameterException is never
        // reached, so the empty catch hides nothing.
        try {
            engineInit(key, null, random);
        } catch (InvalidAlgorithmParameterException ex) {
        }
    }

    /**
     * This method initializes this KeyAgreement instance with the
     * caller's private key.
     * @param key the private key of the caller
     * @param params the Diffie-Hellman parameters
     * @param random optional source of randomness
     * @exception InvalidKeyException if the key argument is not a supported private key
     */
    protected final void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Cleared first so that a failed re-init leaves no pending secret from an earlier doPhase.
        generateSecret = false;
        DHPrivateKey    priv = null;
        if (key instanceof DHPrivateKey) {
            priv = (DHPrivateKey)key;
        } else if (key instanceof javax.crypto.interfaces.DHPrivateKey) {
            javax.crypto.interfaces.DHPrivateKey ddhkey = (javax.crypto.interfaces.DHPrivateKey)key;
            priv = new DHPrivateKey(ddhkey.getX(), ddhkey.getParams());
        } else if (key instanceof DSAPrivateKey) {
            DSAPrivateKey  ddhkey = (DSAPrivateKey)key;
            priv = new DHPrivateKey(ddhkey.getX(), new DHParameterSpec(new DSAParameterSpec(ddhkey.getParameters())));
        } else if (key instanceof java.security.interfaces.DSAPrivateKey) {
            java.security.interfaces.DSAPrivateKey  ddhkey = (java.security.interfaces.DSAPrivateKey)key;
            priv = new DHPrivateKey(ddhkey.getX(), new DHParameterSpec(new DSAParameterSpec(ddhkey.getParams())));
        } else {
            throw new InvalidKeyException("DHPrivateKey expected");
        }
        DHParameterSpec dhSkipParamSpec = null;
        if (params != null){
            if (params instanceof DHParameterSpec) {
                dhSkipParamSpec = (DHParameterSpec)params;
            } else if (params instanceof javax.crypto.spec.DHParameterSpec) {
                javax.crypto.spec.DHParameterSpec  dps = (javax.crypto.spec.DHParameterSpec)params;
                dhSkipParamSpec = new DHParameterSpec(dps.getP(), dps.getG(), dps.getL());
            } else if (params instanceof DSAParameterSpec) {
                DSAParameterSpec  dps = (DSAParameterSpec)params;
                dhSkipParamSpec = new DHParameterSpec(dps.getP(), dps.getG(), dps.getQ(), dps.getValidationParms());
            } else if (params instanceof java.security.spec.DSAParameterSpec) {
                java.security.spec.DSAParameterSpec  dps = (java.security.spec.DSAParameterSpec)params;
                dhSkipParamSpec = new DHParameterSpec(dps.getP(), dps.getG(), dps.getQ());
            } else if (params instanceof GOST34310ParameterSpec) {
                GOST34310ParameterSpec  dps = (GOST34310ParameterSpec)params;
                dhSkipParamSpec = new DHParameterSpec(dps);
                dhSkipParamSpec.setSBox(dps.getSBox());
            } else {
                throw new InvalidAlgorithmParameterException(
                    "Diffie-Hellman parameters expected");
            }
        }

        BigInteger p = this.p, g = this.g, q = this.q;
        byte[]     sBox = this.sBox;
        // Without params, p, g, q and sBox keep whatever an earlier init stored; with none stored,
        // the private key's own values are taken.
        if (dhSkipParamSpec == null && p == null) {
            dhSkipParamSpec = priv.getParameters();
        }
        if (dhSkipParamSpec != null)
        {
            p = dhSkipParamSpec.getP();
            g = dhSkipParamSpec.getG();
            q = dhSkipParamSpec.getQ();
            sBox = dhSkipParamSpec.getSBox();
        }

        DHParameterSpec privs = priv.getParameters();
        BigInteger priP = privs.getP();
        BigInteger priG = privs.getG();
        BigInteger priQ = privs.getQ();
        byte[]     priS = privs.getSBox();

        // Checking for nulls values
        if ((p != null) && (priP != null) && (!p.equals(priP))) {
               throw new InvalidKeyException( "Incompatible parameter p.");
        }
        if ((g != null) && (priG != null) && (!g.equals(priG))) {
               throw new InvalidKeyException( "Incompatible parameter g.");
        }
        // Checking if still missing parameters
        if ((p == null && priP == null) || (g == null && priG == null)) {
            throw new InvalidKeyException("Missing parameters");
        }
        if ((q != null) && (priQ != null) && (!q.equals(priQ))) {
               throw new InvalidKeyException( "Incompatible parameters q.");
        }

        // Unlike p, g and q, the S-box is compared even when one side lacks it.
        if (!ByteUtils.equals(sBox, priS)) {
               throw new InvalidKeyException( "Incompatible parameters sBox.");
        }

        // p, g, q, sBox and x are stored only after every check passes, so a rejected key leaves
        // the previous ones in place.
        this.p = p;
        this.g = g;
        this.q = q;
        this.sBox = sBox;
        x = priv.getX();
    }

    /**
     * This method executes the next phase of the Diffie-Hellman key agreement.
     * Currently only two-party Diffie-Hellman key agreement is supported.
     * @param key the public key received from the second party
     * @param lastPhase flag which indicates whether this is the last phase
     * @exception InvalidKeyException if key is not a DHPublicKey
     * @exception IllegalStateException if object is not initialized properly
     */
    protected Key engineDoPhase(Key key, boolean lastPhase)
        throws InvalidKeyException, IllegalStateException
    {
        DHPublicKey     dhkey = null;
        // GOST public keys are not accepted here. DHKEKGenerator converts them to DHPublicKey
        // before calling doPhase.
        if (key instanceof javax.crypto.interfaces.DHPublicKey) {
            javax.crypto.interfaces.DHPublicKey ddhkey = (javax.crypto.interfaces.DHPublicKey)key;
            dhkey = new DHPublicKey(ddhkey.getY(), ddhkey.getParams());
        } else if (key instanceof DHPublicKey) {
            dhkey = (DHPublicKey)key;
        } else if (key instanceof DSAPublicKey) {
            DSAPublicKey  ddhkey = (DSAPublicKey)key;
            dhkey = new DHPublicKey(ddhkey.getY(), new DHParameterSpec(new DSAParameterSpec(ddhkey.getParameters())));
        } else if (key instanceof java.security.interfaces.DSAPublicKey) {
            java.security.interfaces.DSAPublicKey  ddhkey = (java.security.interfaces.DSAPublicKey)key;
            dhkey = new DHPublicKey(ddhkey.getY(), new DHParameterSpec(new DSAParameterSpec(ddhkey.getParams())));
        } else {
            throw new InvalidKeyException("Diffie-Hellman public key expected");
        }
        // Check that parameters were initialized.
        if ((p == null) || (g == null)) {
            throw new IllegalStateException("Not initialized");
        }
        // Parameters of the peer's public key (if set) must match ours
        DHParameterSpec dhkeys = dhkey.getParameters();
        if (dhkeys == null) {
            throw new InvalidKeyException("Diffie-Hellman public key not have parameters.");
        }
        BigInteger pubP = dhkeys.getP();
        BigInteger pubG = dhkeys.getG();
        BigInteger pubQ = dhkeys.getQ();
        // The peer's parameters are optional per component, and a null component skips its
        // comparison.
        if ((pubP != null) && (!p.equals(pubP))) {
            throw new InvalidParameterException(
                "Prime p of private key A is not equal to prime p of public key B.");
        }
        if ((pubG != null) && (!g.equals(pubG))) {
            throw new InvalidParameterException(
                "Base g of private key A is not equal to base g of public key B.");
        }
        if ((pubQ != null) && (q != null) && (!q.equals(pubQ))) {
            throw new InvalidParameterException(
                "Base q of private key A is not equal to base g of public key B.");
        }
        y = dhkey.getY();
        // Rejects y = 0 and y = 1. With p = 23, y must lie in 2..22.
        if (!((y.compareTo(TWO) >= 0) && (y.compareTo(p.subtract(BigInteger.ONE)) <= 0))) {
            throw new IllegalStateException("Error public key validation: Y not in the range [2, p-1].");
        }
        // check Y pow Q mod P == 1
        BigInteger ordQ = (q != null) ? q : pubQ;
        if ((ordQ != null) && (y.modPow(ordQ, p).compareTo(BigInteger.ONE) != 0)) {
                throw new IllegalStateException( "Public key is invalid.");
        }
        // Set only after every validation, so a rejected key leaves no secret to generate.
        generateSecret = true;

        // An intermediate phase returns y^x mod p as a public key for the next party. This
        // consumes the pending secret, so generateSecret then throws until the next doPhase.
        if(!lastPhase) {
            byte[] sharedValue = engineGenerateSecret();
            return new DHPublicKey(new BigInteger(1, sharedValue), p, g);
        }
        return null;
    }

    /**
     * This method generates the shared secret.
     * @return the new shared secret
     * @exception IllegalStateException if this method has not been
     *       called enough times
     */
    protected byte[] engineGenerateSecret()
         throws IllegalStateException
    {
        if(!generateSecret) {
            throw new IllegalStateException("Key agreement has not been completed yet");
        }
        // Cleared before computing, so even a range failure below requires a new doPhase.
        generateSecret = false;

        BigInteger p = this.p;
        BigInteger result = y.modPow(x, p);
        // Checking range of generated result: 2 <= Z <= p-2
        // Rejects Z values 0, 1 and p-1. With p = 23, only 2..21 pass.
        if (!((result.compareTo(TWO) >= 0) && (result.compareTo(p.subtract(TWO)) <= 0))) {
            throw new IllegalStateException("Error generation: Z not in the range [2, p-2].");
        }
        // toByteArray is two's complement and adds a leading 0x00 byte when the top bit is set.
        byte[] res = result.toByteArray();
        // Adjusting the length to the byte length of p: sign byte dropped, leading zeros kept
        int len = (p.bitLength() + 7) >> 3;
        if (res.length != len) {
            byte[] devres = new byte[len];
            System.arraycopy(res, Math.max(0, res.length - len), devres, Math.max(0, len - res.length), Math.min(len, res.length));
            generateSecret = false;
            return devres;
        }
        generateSecret = false;
        return res;
    }

    /**
     * This method generates the shared secret.
     * @param sharedSecret buffer in which to place the shared secret
     * @param offset the offset in <code>sharedSecret</code>
     * where the shared secret is to be stored
     * @return the length of the new shared secret
     * @exception IllegalStateException if this method has not been
     *       called enough times
     * @exception ShortBufferException if the <code>sharedSecret</code> buffer
     *       is too small to hold the new value
     */
    protected int engineGenerateSecret(byte[] sharedSecret, int offset)
         throws IllegalStateException, ShortBufferException
    {
        if (!generateSecret) {
            throw new IllegalStateException("Key agreement has not been completed yet");
        }

        if (sharedSecret == null) {
            throw new ShortBufferException("No buffer provided for shared secret");
        }
        // Check that parameters were initialized.
        if (p == null || y == null || x == null) {
            throw new IllegalStateException("Paramaters not initialized");
        }

        // Retrieving the local private key part and performing the key agreement
        BigInteger p = this.p;
        BigInteger bigZ = y.modPow(x, p);
        if ((bigZ.compareTo(TWO) < 0) || (bigZ.compareTo(p.subtract(TWO)) > 0)) {
            generateSecret = false;
            throw new IllegalStateException("Error generation: Z not in the range [2, p-2].");
        }

        byte[] Z = bigZ.toByteArray();
        // Adjusting the length to the byte length of p: sign byte dropped, leading zeros kept
        int len = (p.bitLength() + 7) >> 3;
        if (Z.length != len) {
            // The space from offset must hold the byte length of p.
            if ((sharedSecret.length - offset) < len) {
                throw new ShortBufferException("Buffer too short for shared secret");
            }
            Arrays.fill(sharedSecret, offset, offset + len, (byte)0);
            System.arraycopy(Z, Math.max(0, Z.length - len), sharedSecret, offset + Math.max(0, len - Z.length), Math.min(len, Z.length));
            generateSecret = false;
            return len;
        } else {
            if ((sharedSecret.length - offset) < Z.length) {
                throw new ShortBufferException("Buffer too short to hold shared secret");
            }
            System.arraycopy(Z, 0, sharedSecret, offset, Z.length);
            generateSecret = false;
            return Z.length;
        }
    }

    /**
     * This method creates a SecretKey object from the shared secret.
     * @param algorithm the requested secret-key algorithm
     * @return the new shared key
     * @exception NoSuchAlgorithmException if the specified secret-key algorithm is not available
     * @exception IllegalStateException if called at an inappropriate time
     */
    protected SecretKey engineGenerateSecret(String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
    {
        if (algorithm == null)
            throw new NoSuchAlgorithmException("Algorithm is null.");
        // Obtaining the shared secret
        byte[] sec = engineGenerateSecret();

        if (algorithm.equalsIgnoreCase("DES")) {
            // DES, DESede and the remaining key types receive the whole secret. Only AES trims it.
            return new DESKey(sec);
        } else if (algorithm.equalsIgnoreCase("DESede") || algorithm.equalsIgnoreCase("TripleDES")) {
            return new SecretKeySpec(sec, "DESede");
        } else if (algorithm.equalsIgnoreCase("AES")) {
            int keyLenBytes = sec.length;
            SecretKeySpec skey = null;
            // Walks AES_KEYSIZES from the last entry down and takes the first size that fits the
            // secret. The key is built from the leading bytes of the secret.
            for (int i=AESCipher.AES_KEYSIZES.length-1; skey==null && i >= 0; i--) {
                if (keyLenBytes >= AESCipher.AES_KEYSIZES[i]) {
                    keyLenBytes = AESCipher.AES_KEYSIZES[i];
                    skey = new SecretKeySpec(sec, 0, keyLenBytes, "AES");
                }
            }
            if (skey == null) {
                throw new InvalidKeyException(
                    "Key material is too short");
            }
            return skey;
        } else if (algorithm.equalsIgnoreCase("RC2")) {
            return new SecretKeySpec(sec, "RC2");
        } else if (algorithm.equalsIgnoreCase("GOST28147")) {
            return new SecretKeySpec(sec, "GOST28147");
        } else {
            throw new NoSuchAlgorithmException(
                "Unsupported secret key algorithm: " + algorithm);
        }
    }
}
