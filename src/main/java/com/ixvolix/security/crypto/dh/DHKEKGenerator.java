/*
 * Turns a Diffie-Hellman shared secret into a key-encryption key for the given wrap algorithm, in
 * one of two modes chosen by constructor: static, where the sender's own private key is agreed
 * with the recipient's public key, or ephemeral, where a fresh key pair is generated on the
 * recipient's domain parameters. Both constructors first pass the recipient key through getParams,
 * which converts it into pubKeyB and returns its parameters, then validate those parameters, run
 * the "DH" KeyAgreement of provider "AMB", and feed the secret Z with a DHKDFParameterSpec into
 * DHKDF, storing the result in rawKey. Afterwards generateSecretKey hands out that key and
 * getEphemeralPublicKey the public key to send; reset clears this state, after which
 * generateSecretKey throws.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAPublicKey;
import com.ixvolix.security.crypto.gost34310.GOST34310Parameters;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.provider.Registry;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Генерация ключа шифрования ключа (KEK): общий секрет Диффи-Хеллмана
 * преобразуется в ключ для keyWrapAlgorithm с помощью DH KDF.
 */
public class DHKEKGenerator {

    /**
     * Derived key bytes, set by either constructor and cleared by reset.
     */
    private byte[] rawKey = null;
    private String keyWrapAlgorithm = null;
    /**
     * Recipient key after conversion by getParams; also the fallback answer of
     * getEphemeralPublicKey.
     */
    private DHPublicKey pubKeyB = null;
    private DHPublicKey ephemeralPubKey = null;
    /**
     * Key-encryption OID passed to the KDF; the static constructor may swap it and the ephemeral
     * one always replaces it.
     */
    private String keyEncryptionAlgorithm = "1.2.840.113549.1.9.16.3.10"; // id-alg-SSDH

    /**
     * Конструктор
     * @param privKeyEnc PrivateKey, закрытый ключ стороны A
     * @param publKeyEnc PublicKey, открытый ключ стороны B
     * @param keyWrapAlgorithm String, wrap or encryption-algorithm
     * @param keyLen int, размер ключа, который будет сгенерирован для keyWrapAlgorithm
     * @param partyAInfo byte[], OtherInfo partyAInfo OCTET STRING, опциональный параметр отправителя A
     */
    public DHKEKGenerator(PrivateKey privKeyEnc,
                          PublicKey publKeyEnc,
                          String keyWrapAlgorithm,
                          int keyLen,
                          byte[] partyAInfo ) throws IOException, InvalidKeyException
    {
        // A null key fails here with the unchecked InvalidParameterException, before getParams
        // could throw its InvalidKeyException.
        if (publKeyEnc == null) {
            throw new InvalidParameterException("Invalid publicKeyB.");
        }
        // Must run before the next line: getParams fills pubKeyB and has already rejected a key
        // without parameters, so getSBox below is called on a non-null spec.
        DHParameterSpec params = getParams(publKeyEnc);
        // The non-short-circuit | evaluates both operands; a GOST34310 key algorithm name or any
        // S-box in the recipient's parameters selects the other key-encryption OID for the KDF.
        if (publKeyEnc.getAlgorithm().equals("GOST34310") | pubKeyB.getParameters().getSBox()!= null) {
            keyEncryptionAlgorithm = "1.2.804.2.1.1.1.1.3.3";
        }
        this.keyWrapAlgorithm = keyWrapAlgorithm;

        // Domain parameters are checked before any key material is used, and the sender's private
        // key is checked only after the recipient's key has been accepted.
        if (!params.isValidParams()) {
            throw new InvalidParameterException(
                "Invalid Domain Parameters: "+params.getValidParamsError());
        }
        if (privKeyEnc == null) throw new InvalidKeyException("Sender's PrivateKey not initialized.");
        try{
            KeyAgreement dhKa = KeyAgreement.getInstance("DH", "AMB");
            // The recipient's parameters are passed explicitly, so the agreement is set up on the
            // recipient's group.
            dhKa.init(privKeyEnc,params);

            // lastPhase is true, so this single phase completes the two-party agreement and
            // generateSecret can follow.
            dhKa.doPhase(pubKeyB,true);
            byte[] Z = dhKa.generateSecret();
            if (Z == null) throw new Exception("DHKeyAgreement generate secret error.");

            // The S-box comes from the recipient's parameters and is null unless they carry one,
            // such as those copied from a GOST34310 key that has one.
            DHKDFParameterSpec kdfParams = new DHKDFParameterSpec(keyWrapAlgorithm,
                                                                  partyAInfo,
                                                                  keyLen,
                                                                  keyEncryptionAlgorithm,
                                                                  params.getSBox() );
            DHKDF kdf = new DHKDF();
            kdf.init(Z, kdfParams);
            rawKey = kdf.deriveKey();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
    /**
     * Конструктор
     * @param publKeyEnc PublicKey, Публичный ключ получателя B
     * @param keyWrapAlgorithm String, wrap or encryption-algorithm
     * @param keyLen int, размер ключа, который будет сгенерирован для keyWrapAlgorithm
     * @param partyAInfo byte[], OtherInfo partyAInfo OCTET STRING, опциональный параметр отправителя A
     * @param random             SecureRandom
     */
    public DHKEKGenerator(PublicKey publKeyEnc,
                          String keyWrapAlgorithm,
                          int keyLen,
                          byte[] partyAInfo,
                          SecureRandom random  ) throws IOException, InvalidKeyException
    {
        this.keyWrapAlgorithm = keyWrapAlgorithm;
        // The ephemeral mode always uses this OID, whatever the key type, unlike the static
        // constructor.
        keyEncryptionAlgorithm = "1.2.840.113549.1.9.16.3.5"; // id-alg-ESDH
        if (publKeyEnc == null) {
            throw new InvalidParameterException("Invalid publicKeyB.");
        }
        DHParameterSpec params = getParams(publKeyEnc);

        if (!params.isValidParams()) {
            throw new InvalidParameterException(
                "Invalid Domain Parameters: "+params.getValidParamsError());
        }
        int lower = params.getP().bitLength();
        try{
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "AMB");
            // Without a caller-supplied source, the shared one from Registry is used.
            if (random == null) {
                random = Registry.getSecureRandom();
            }
            if (params != null) {
                // The key pair is generated on the recipient's own domain parameters, so both
                // sides compute in the same group.
                kpg.initialize(params, random);
            } else {
                kpg.initialize(lower, random);
            }
            KeyPair kp = kpg.generateKeyPair();
            // The casts expect the provider to return this package's key classes; any other type
            // ends as a ClassCastException, turned into an IOException below.
            DHPrivateKey pvkey = (DHPrivateKey)kp.getPrivate();
            // Kept so this public key can be sent to the recipient, who combines it with its
            // private key to reach the same secret.
            ephemeralPubKey = (DHPublicKey)kp.getPublic();

            KeyAgreement keyAgree = KeyAgreement.getInstance("DH", "AMB");
            keyAgree.init(pvkey,params);

            keyAgree.doPhase(pubKeyB,true);
            byte[] Z = keyAgree.generateSecret();
            if (Z == null) throw new Exception("Generate secret error.");

            DHKDFParameterSpec kdfParams = new DHKDFParameterSpec(keyWrapAlgorithm,
                                                                  partyAInfo,  //OtherInfo
                                                                  keyLen,
                                                                  keyEncryptionAlgorithm,
                                                                  params.getSBox() );
            DHKDF kdf = new DHKDF();
            kdf.init(Z, kdfParams);
            rawKey = kdf.deriveKey();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Приводит открытый ключ к DHPublicKey и возвращает его параметры
     * @param publKeyEnc PublicKey
     */
    private DHParameterSpec getParams(PublicKey publKeyEnc) throws InvalidKeyException
    {
        // Repeats the constructors' null check for any other caller.
        if (publKeyEnc == null) throw new InvalidKeyException("Receiver's PublicKey  not initialized.");
        // Each accepted key type becomes this package's DHPublicKey: DSA keys go through
        // DSAParameterSpec, and only the GOST34310 branch copies an S-box into the new parameters.
        if (publKeyEnc instanceof DHPublicKey) {
            pubKeyB = (DHPublicKey)publKeyEnc;
        } else if (publKeyEnc instanceof javax.crypto.interfaces.DHPublicKey) {
            javax.crypto.interfaces.DHPublicKey ddhpub = (javax.crypto.interfaces.DHPublicKey)publKeyEnc;
            pubKeyB = new DHPublicKey(ddhpub.getY(), ddhpub.getParams());
        } else if (publKeyEnc instanceof DSAPublicKey) {
            DSAPublicKey ddhpub = (DSAPublicKey)publKeyEnc;
            pubKeyB = new DHPublicKey(ddhpub.getY(), new DHParameterSpec(new DSAParameterSpec(ddhpub.getParameters())));
        } else if (publKeyEnc instanceof java.security.interfaces.DSAPublicKey) {
            java.security.interfaces.DSAPublicKey ddhpub = (java.security.interfaces.DSAPublicKey)publKeyEnc;
            pubKeyB = new DHPublicKey(ddhpub.getY(), new DHParameterSpec(new DSAParameterSpec(ddhpub.getParams())));
        } else if (publKeyEnc instanceof GOST34310PublicKey) {
            GOST34310PublicKey ddhpub = (GOST34310PublicKey)publKeyEnc;
            GOST34310Parameters prms    = ddhpub.getParameters();
            DHParameterSpec dheps = new DHParameterSpec(prms.getP(), prms.getA(), prms.getQ());
            dheps.setSBox(prms.getSBox());
            pubKeyB = new DHPublicKey(ddhpub.getY(), dheps);
        } else {
            // Any other key type is rejected with its class name in the message.
            throw new InvalidKeyException("DHPublicKey expected: "+publKeyEnc.getClass().getCanonicalName());
        }
        DHParameterSpec params = pubKeyB.getParameters();
        // A converted key may still have no parameters; rejecting it here means callers never
        // receive null.
        if (params == null) {
            throw new InvalidKeyException("DHPublicKey not have parameters.");
        }
        return params;
    }
    /**
     * возвращает SecretKey
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public SecretKey generateSecretKey() throws InvalidKeyException,NoSuchAlgorithmException
    {
        // After reset the wrap algorithm is null, so this throws instead of building a key from
        // the cleared bytes.
        if (keyWrapAlgorithm == null) throw new IllegalStateException("NULL keyWrapAlgorithm, KEK reseted.");
        return new SecretKeySpec(rawKey, keyWrapAlgorithm);
    }
    /**
     * сброс состояния
     */
    public void reset()
    {
        // keyEncryptionAlgorithm is left as it is because only the constructors read it.
        rawKey = null;
        keyWrapAlgorithm = null;
        pubKeyB = null;
        ephemeralPubKey = null;
    }
    /**
     * возвращает эфемерный открытый ключ стороны A, если он сгенерирован,
     * иначе открытый ключ стороны B, переданный в конструктор
     */
    public DHPublicKey getEphemeralPublicKey()
    {
        // In the ephemeral mode this is the freshly generated key to send; in the static mode no
        // key pair is generated, so the recipient's converted key comes back; after reset both are
        // null and so is the result.
        return ephemeralPubKey != null ? ephemeralPubKey : pubKeyB;
    }
}
