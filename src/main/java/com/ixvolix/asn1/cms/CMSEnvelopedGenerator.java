/*
 * Builds a CMS EnvelopedData ContentInfo whose content is encrypted under one randomly generated
 * symmetric key, with that key wrapped separately for each recipient through DH or ECDH key
 * agreement. The constructor fixes the content algorithm, the optional content parameters and the
 * random source, then generates the content key with a length looked up in kekLengthMap. Each
 * addKeyAgreementRecipient call pairs an originator key with the public key from the recipient
 * certificate. The originator key is either a reused static key or a freshly generated ephemeral
 * one. The call derives a key-encryption key from that pair, wraps the content key with it, and
 * appends a KeyAgreeRecipientInfo to recipientInfoList. generate needs at least one such call
 * first; it encrypts the message under the same content key and attaches every stored recipient.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.blockciphers.AESParameterSpec;
import com.ixvolix.security.crypto.blockciphers.DESedeParameterSpec;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.dh.DHKEKGenerator;
import com.ixvolix.security.crypto.dh.DHParameterSpec;
import com.ixvolix.security.crypto.dh.DHPrivateKey;
import com.ixvolix.security.crypto.dh.DHPublicKey;
import com.ixvolix.security.crypto.dh.ECDHKEKGenerator;
import com.ixvolix.security.crypto.dh.ECDHParameterSpec;
import com.ixvolix.security.crypto.dh.ECDHPrivateKey;
import com.ixvolix.security.crypto.dh.ECDHPublicKey;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.dsa.DSAPublicKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ASN1ECGostR3410PublicKeyParameters;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrapParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310Parameters;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.provider.Registry;

import java.io.ByteArrayInputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * Вспомогательный класс для создания защищенного конверта, когда используются
 * симметричные алгоритмы для шифрования сообщения. Содержимое
 * EnvelopedContentInfo имеет следующий вид:
 * 
 * <code>
 * EnvelopedData ::= SEQUENCE {<br>
 * &nbsp;&nbsp; version CMSVersion, <br>
 * &nbsp;&nbsp; originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,<br>
 * &nbsp;&nbsp; recipientInfos RecipientInfos,<br>
 * &nbsp;&nbsp; encryptedContentInfo EncryptedContentInfo, <br>
 * &nbsp;&nbsp; unprotectedAttrs [1] IMPLICIT <br>
 * &nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;UnprotectedAttributes OPTIONAL <br>
 * } <br>
 * <br>
 * RecipientInfos ::= SET SIZE (1..MAX) OF RecipientInfo <br>
 * <br>
 * EncryptedContent ::= OCTET STRING<br>
 * <br>
 * EncryptedContentInfo ::= SEQUENCE { <br>
 * &nbsp;&nbsp; contentType ContentType,<br>
 * &nbsp;&nbsp; contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier, <br>
 * &nbsp;&nbsp; encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL 
 * } <br>
 * <br>
 * UnprotectedAttributes ::= SET SIZE (1..MAX) OF Attribute <br>
 * </code> 
 * <br>
 * 
 * Получатели добавляются в виде <code>KeyAgreeRecipientInfo</code> методом
 * {@link #addKeyAgreementRecipient(X509Certificate, X509Certificate, String, PrivateKey, String)};
 * ключ шифрования ключа вычисляется классами <code>DHKEKGenerator</code> или
 * <code>ECDHKEKGenerator</code>.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CMSEnvelopedGenerator {
    // Holds one KeyAgreeRecipientInfo per successful addKeyAgreementRecipient call, in call order;
    // generate casts each element back to that type and adds them to the EnvelopedData in the same
    // order.
    private final List recipientInfoList = new ArrayList();
    // Random source for the content key, ephemeral key pairs, ukm values, wrap-cipher
    // initialisation and content IVs; the constructor never leaves it null because it falls back
    // to the registry's generator.
    private SecureRandom random;

    // Generated once in the constructor and then shared: every recipient wraps this same key, and
    // every generate call encrypts with it, so repeated generate calls on one instance reuse one
    // content key.
    private final SecretKey contentEncryptionKey;
    private final String contentEncryptionAlg;
    // May be null; in that case generate builds a fresh parameters object, with a fresh IV, on
    // each call instead of reusing one.
    private AlgorithmParameters contentEncryptionAlgParams;

    // Stays -1 until a recipient is added; the first addKeyAgreementRecipient call sets it to 1,
    // and later calls accept only 1, so any other value makes that method throw
    // IllegalStateException.
    private int currentRecipientInfo = -1;

    // Algorithm identifiers are kept as dotted OID strings; the same strings serve as keys in
    // kekLengthMap and as algorithm names for the JCA getInstance lookups.
    public static final String DES_EDE3_CBC = "1.2.840.113549.3.7";
    public static final String RC2_CBC = "1.2.840.113549.3.2";
    // AES_CBC holds the same string as AES128_CBC, so both names select the same 128-bit entry in
    // kekLengthMap.
    public static final String AES_CBC = "2.16.840.1.101.3.4.1.2";

    public static final String AES128_CBC = "2.16.840.1.101.3.4.1.2";
    public static final String AES192_CBC = "2.16.840.1.101.3.4.1.22";
    public static final String AES256_CBC = "2.16.840.1.101.3.4.1.42";

    public static final String DES_EDE3_WRAP = "1.2.840.113549.1.9.16.3.6";
    public static final String RC2_WRAP = "1.2.840.113549.1.9.16.3.7";
    public static final String AES128_WRAP = "2.16.840.1.101.3.4.1.5";
    public static final String AES192_WRAP = "2.16.840.1.101.3.4.1.25";
    public static final String AES256_WRAP = "2.16.840.1.101.3.4.1.45";
    public static final String GOST28147_OFB = "1.2.804.2.1.1.1.1.1.1.2";
    public static final String GOST28147_CFB = "1.2.804.2.1.1.1.1.1.1.3";
    public static final String GOST28147_ECB = "1.2.804.2.1.1.1.1.1.1.1";
    public static final String GOST28147_Wrap = "1.2.804.2.1.1.1.1.1.1.5";

    public static final String Gost28147_89 = "1.2.643.2.2.21";

    public static final String Gost28147_89_None_KeyWrap = "1.2.643.2.2.13.0";
    public static final String Gost28147_89_CryptoPro_KeyWrap = "1.2.643.2.2.13.1";

    private static final String x9_63_scheme = "1.3.133.16.840.63.0";
    // Each scheme constant is the shared prefix with one more arc appended, for example this one
    // is the prefix followed by ".2".
    public static final String dhSinglePass_stdDH_sha1kdf_scheme = x9_63_scheme + ".2";
    public static final String dhSinglePass_cofactorDH_sha1kdf_scheme = x9_63_scheme + ".3";
    public static final String mqvSinglePass_sha1kdf_scheme = x9_63_scheme + ".16";

    /**
     * Hashtable key -> keybits
     */
    protected static final Hashtable<String, Integer> kekLengthMap = new Hashtable<String, Integer>();

    static {
        // Maps an algorithm OID to a key size in bits. The constructor uses it for the content key
        // length, and addKeyAgreementRecipient uses it for the KEK length and the RC2 wrap
        // parameter. A lookup for an OID not listed returns null; unboxing that null throws, and
        // each caller converts the exception to its own declared type.
        kekLengthMap.put(DES_EDE3_CBC, new Integer(192));
        kekLengthMap.put(DES_EDE3_WRAP, new Integer(192));
        kekLengthMap.put(RC2_CBC, new Integer(128));
        kekLengthMap.put(RC2_WRAP, new Integer(128));
        kekLengthMap.put(AES_CBC, new Integer(128));
        // Same key as the AES_CBC entry above, so this put overwrites it with the same value 128.
        kekLengthMap.put(AES128_CBC, new Integer(128));
        kekLengthMap.put(AES192_CBC, new Integer(192));
        kekLengthMap.put(AES256_CBC, new Integer(256));
        kekLengthMap.put(AES128_WRAP, new Integer(128));
        kekLengthMap.put(AES192_WRAP, new Integer(192));
        kekLengthMap.put(AES256_WRAP, new Integer(256));
        // Every GOST 28147 variant below, whether mode, wrap or plain algorithm, is given a
        // 256-bit key.
        kekLengthMap.put(GOST28147_OFB, new Integer(256));
        kekLengthMap.put(GOST28147_CFB, new Integer(256));
        kekLengthMap.put(GOST28147_ECB, new Integer(256));
        kekLengthMap.put(GOST28147_Wrap, new Integer(256));
        kekLengthMap.put(Gost28147_89_None_KeyWrap, new Integer(256));
        kekLengthMap.put(Gost28147_89_CryptoPro_KeyWrap, new Integer(256));
        kekLengthMap.put(Gost28147_89, new Integer(256));
    }

    /**
     * Конструктор.
     * 
     * @param contentEncryptionAlg алгоритм шифрования контента;
     * @param contentEncryptionAlgParams параметры алгоритма шифрования
     *        контента.
     * @throws NoSuchAlgorithmException
     *             если алгоритм, используемый для шифрования контента, неверен
     *             или недоступен;
     * @throws InvalidParameterException
     *             если параметры не подходят для данного алгоритма.
     */
    public CMSEnvelopedGenerator(String contentEncryptionAlg, AlgorithmParameters contentEncryptionAlgParams) throws NoSuchAlgorithmException,
            InvalidParameterException {
        // Delegates with the registry's default random generator; passing a null random to the
        // three-argument form has the same effect.
        this(contentEncryptionAlg, contentEncryptionAlgParams, Registry.getSecureRandom());
    }

    /**
     * Конструктор.
     * 
     * @param contentEncryptionAlg алгоритм шифрования контента
     * @param contentEncryptionAlgParams параметры алгоритма шифрования 
     *        контента.
     * @param random генератор псевдослучайных последовательностей;
     * @throws NoSuchAlgorithmException
     *             если алгоритм, используемый для шифрования контента, неверен
     *             или недоступен;
     * @throws InvalidParameterException
     *             если параметры не подходят для данного алгоритма.
     */
    public CMSEnvelopedGenerator(String contentEncryptionAlg, AlgorithmParameters contentEncryptionAlgParams, SecureRandom random)
            throws NoSuchAlgorithmException, InvalidParameterException {
        /* Установка secureRandom. */
        if (random != null) {
            this.random = random;
        } else {
            this.random = Registry.getSecureRandom();
        }
        // Puts the new generator in the no-recipient state; recipients must then be added before
        // generate will accept a message.
        currentRecipientInfo = -1;
        recipientInfoList.clear();
        this.contentEncryptionAlg = contentEncryptionAlg;
        this.contentEncryptionAlgParams = contentEncryptionAlgParams;
        /* Проверка параметров контентного ключа шифрования. */
        if (contentEncryptionAlgParams != null) {
            AlgorithmParameters algParams;
            try {
                // Fetches a reference parameters object for the content algorithm from the same
                // provider; only its runtime class is compared with the supplied parameters, not
                // their values.
                algParams = AlgorithmParameters.getInstance(contentEncryptionAlg, "AMB");
            } catch (Exception e) {
                // A provider lookup failure during this check is reported as
                // InvalidParameterException, not NoSuchAlgorithmException.
                throw new InvalidParameterException(e.toString());
            }
            // A class mismatch means the supplied parameters belong to another algorithm family,
            // so construction is refused before any key is generated.
            if (algParams.getClass().equals(contentEncryptionAlgParams.getClass()) == false) {
                throw new InvalidParameterException("Algorithm " + contentEncryptionAlg + "is not comply with parameters "
                        + contentEncryptionAlgParams.getClass().getName());
            }
        }

        /* Инициализация контентного ключа. */
        try {
            // The content key is generated by the same provider with the length from kekLengthMap,
            // e.g. 256 bits for AES256_CBC or 192 for DES_EDE3_CBC.
            KeyGenerator keyGen = KeyGenerator.getInstance(contentEncryptionAlg, "AMB");
            keyGen.init((kekLengthMap.get(contentEncryptionAlg)).intValue(), this.random);
            contentEncryptionKey = keyGen.generateKey();
        } catch (Exception e) {
            // Every failure in key generation, including an algorithm absent from kekLengthMap
            // (null unboxing), becomes NoSuchAlgorithmException carrying the original exception's
            // text.
            throw new NoSuchAlgorithmException(e.toString());
        }
    }

    /**
     * Добавляет получателя, для передачи ключа которому используется алгоритм
     * согласования ключа ("DH" или "ECDH").
     * <p>
     * Если параметры открытого ключа отправителя совпадают с параметрами
     * ключа получателя, используется статический ключ отправителя, а
     * отправитель указывается издателем и серийным номером своего
     * сертификата. Иначе генерируется эфемерная пара ключей отправителя.
     * 
     * @param originatorCert сертификат отправителя (может быть {@code null});
     * @param recipientCert сертификат получателя;
     * @param keyWrapAlg алгоритм шифрования ключа шифрования контента (имя
     *        или OID);
     * @param originatorKey приватный ключ отправителя (может быть
     *        {@code null});
     * @param keyEncAlg алгоритм согласования ключа для ECDH; если не задан,
     *        берется из генератора KEK.
     * 
     * @throws IllegalStateException
     *             если <code>recipientCert</code> равен {@code null} или
     *             ранее добавлялись получатели другого вида;
     * @throws IllegalArgumentException
     *             если алгоритмы ключей не поддерживаются или возникла ошибка
     *             при формировании получателя.
     */
    public void addKeyAgreementRecipient(X509Certificate originatorCert, X509Certificate recipientCert, String keyWrapAlg, PrivateKey originatorKey,
            String keyEncAlg) throws IllegalArgumentException, InvalidParameterSpecException, InvalidKeyException {
        // Becomes true only when both originatorCert and originatorKey are given, the private key
        // belongs to the recipient's key family, and the originator certificate's domain
        // parameters equal the recipient's; it then selects static mode, otherwise an ephemeral
        // pair is generated.
        boolean sameParams = false;

        // Records that this generator now collects key-agreement recipients; any value other than
        // -1 or 1 makes the call fail.
        if (currentRecipientInfo == -1) {
            currentRecipientInfo = 1;
        } else if (currentRecipientInfo != 1) {
            throw new IllegalStateException("This method is not settled in this loop.");
        }

        // Checked before the certificate is read. This check and the class casts in the branches
        // below run outside the wrapping try, so their exceptions propagate unchanged rather than
        // as IllegalArgumentException.
        if (recipientCert == null) {
            throw new IllegalStateException("recipientCert must be not null");
        }
        PublicKey publicKey = recipientCert.getPublicKey();

        String algorithm;
        algorithm = publicKey.getAlgorithm();
        // Stays null without an originator certificate, which keeps sameParams false and forces an
        // ephemeral originator key.
        PublicKey publicKeyOriginator = null;
        
        if (originatorCert != null) {
            publicKeyOriginator = originatorCert.getPublicKey();
        } 
        

        // Only one group, DH or ECDH, is filled in, depending on jcaAlgName; the other stays null
        // throughout.
        DHPrivateKey dhOriginatorKey = null;
        DHPublicKey dhOriginatorPublicKey = null;
        DHPublicKey dhRecipientPublicKey = null;
        DHParameterSpec spec = null;

        ECDHPrivateKey ecdhOriginatorKey = null;
        ECDHPublicKey ecdhOriginatorPublicKey = null;
        ECDHPublicKey ecRecipientPublicKey = null;
        ECDHParameterSpec specEC = null;

        // Starts as DH and is switched to ECDH by the elliptic-curve branches; it later selects
        // the key pair generator, the KEK generator and the keyAlg identifier.
        String jcaAlgName = "DH";
        
        // DSA, ECDSA and EC are matched exactly, DSTU4145 and the ECGost names by substring; an
        // algorithm matching no branch leaves both parameter specs null and jcaAlgName at DH.
        if (algorithm.equals("DSA")) {
            /* Получение ключа получателя. */
            DSAPublicKey dsaPublicKey;
            // The DSA key is re-parsed from its encoding so its domain parameters can become a DH
            // parameter spec, with Y reused as the recipient's DH public value.
            dsaPublicKey = new DSAPublicKey(publicKey.getEncoded());
            spec = new DHParameterSpec((DSAParameterSpec) dsaPublicKey.getParameters());
            dhRecipientPublicKey = new DHPublicKey(dsaPublicKey.getY(), spec);

            /* Получение ключа отправителя согласно ключу согласования. */
            if (publicKeyOriginator != null && originatorKey != null) { // SIGNING
                                                                        // KEY
                String originatorAlg = originatorKey.getAlgorithm();
                // Only a DSA originator key can be reused against a DSA recipient; for any other
                // originator algorithm dhOriginatorKey stays null and sameParams stays false.
                if (originatorAlg.equals("DSA")) {
                    DSAPrivateKey dsaPrivateKey = new DSAPrivateKey(originatorKey.getEncoded());
                    DSAPublicKey dsaOriginatorPublicKey;
                    dsaOriginatorPublicKey = new DSAPublicKey(publicKeyOriginator.getEncoded());
                    DHParameterSpec spec2 = new DHParameterSpec((DSAParameterSpec) dsaOriginatorPublicKey.getParameters());
                    // The DSA private value X becomes the DH private value under the originator's
                    // own parameters, which sameParams then compares with the recipient's.
                    dhOriginatorKey = new DHPrivateKey(dsaPrivateKey.getX(), spec2);
                    sameParams = spec.equals(spec2);
                }
            }
        } else if (algorithm.equals("GOST34310")) {
            /* Получение ключа получателя. */
            GOST34310PublicKey gostPublicKey = ((GOST34310PublicKey) publicKey);
            // The recipient key is cast rather than re-encoded, so a key of another class
            // reporting this algorithm name throws ClassCastException.
            GOST34310Parameters params = gostPublicKey.getParameters();

            spec = new DHParameterSpec(params);
            dhRecipientPublicKey = new DHPublicKey(gostPublicKey.getY(), spec);

            /* Получение ключа отправителя из подписи. */
            if (publicKeyOriginator != null && originatorKey != null) { // SIGNING
                                                                        // KEY
                String originatorAlg = originatorKey.getAlgorithm();
                if (originatorAlg.equals("GOST34310")) {
                    GOST34310PrivateKey gostPrivateKey = (GOST34310PrivateKey) originatorKey;
                    DHParameterSpec spec2 = new DHParameterSpec(((GOST34310PublicKey) publicKeyOriginator).getParameters());
                    // As in the DSA branch, the signing private value X is reused as the DH
                    // private value and the originator certificate's parameters are compared with
                    // the recipient's.
                    dhOriginatorKey = new DHPrivateKey(gostPrivateKey.getX(), spec2);
                    sameParams = spec.equals(spec2);
                }
            }
        } else if (algorithm.equals("ECDSA") || algorithm.equals("EC")) {
            jcaAlgName = "ECDH";

            // ECDSA and EC recipient keys are re-parsed from their encoding to obtain curve
            // parameters for the ECDH spec.
            ECPublicKey ecPublicKey = new ECPublicKey(publicKey.getEncoded());
            specEC = new ECDHParameterSpec(ecPublicKey.getParams());
            ecRecipientPublicKey = new ECDHPublicKey(ecPublicKey);

            if (publicKeyOriginator != null && originatorKey != null) { // SIGNING
                                                                        // KEY
                String originatorAlg = originatorKey.getAlgorithm();
                // An ECDSA or EC originator key is converted through ECPrivateKey, while an ECDH
                // key is parsed from its encoding; both compare the originator certificate's curve
                // with the recipient's.
                if (originatorAlg.equals("ECDSA") || originatorAlg.equals("EC")) {
                    ECPublicKey publicKeyEC = new ECPublicKey(publicKeyOriginator.getEncoded());
                    ECDHParameterSpec specEC2 = new ECDHParameterSpec(publicKeyEC.getParams());
                    ECPrivateKey privateKeyEC = new ECPrivateKey(originatorKey.getEncoded());
                    ecdhOriginatorKey = new ECDHPrivateKey(privateKeyEC);
                    sameParams = specEC.equals(specEC2);
                } else if (originatorAlg.equals("ECDH")) {
                    ECDHParameterSpec specEC2 = new ECDHParameterSpec(new ECPublicKey(publicKeyOriginator.getEncoded()).getParams());
                    ecdhOriginatorKey = new ECDHPrivateKey(originatorKey.getEncoded());
                    sameParams = specEC.equals(specEC2);
                }
            }
        } else if (algorithm.indexOf("DSTU4145") != -1) {    // SIGNING KEY
            jcaAlgName ="ECDH";
            DSTU4145PublicKey dstuPublicKey = 
                (DSTU4145PublicKey)publicKey;
            // DSTU4145 parameters are carried as ParametersWithSBox, so the cast fails for a key
            // whose parameter spec is another type.
            specEC = new ECDHParameterSpec(
                    (ParametersWithSBox) dstuPublicKey.getParameterSpec());
            ecRecipientPublicKey = new ECDHPublicKey(dstuPublicKey);
            
            if (publicKeyOriginator != null  && originatorKey != null) {
                String originatorAlg = originatorKey.getAlgorithm();
                if (originatorAlg.indexOf("DSTU4145") != -1) {
                    DSTU4145PrivateKey dstuPrivateKey = (DSTU4145PrivateKey)originatorKey;
                    ECDHParameterSpec specEC2 = new ECDHParameterSpec(
                            (ParametersWithSBox) ((DSTU4145PublicKey)publicKeyOriginator).getParameterSpec());
                    ecdhOriginatorKey = new ECDHPrivateKey(dstuPrivateKey);
                    sameParams = specEC.equals(specEC2);
                }
            }
        } else if (algorithm.indexOf("ECGost34310") != -1 
                || algorithm.indexOf("ECGostR3410") != -1) {
            jcaAlgName = "ECDH";
            // Both ECGost spellings reach this branch; the key is cast and its curve parameters
            // become the ECDH spec.
            ECGostR3410PublicKey gostPublicKey = (ECGostR3410PublicKey) publicKey;
            specEC = new ECDHParameterSpec(gostPublicKey.getParams());
            ecRecipientPublicKey = new ECDHPublicKey(gostPublicKey);

            /* Получение ключа отправителя согласно ключу согласования. */
            if (publicKeyOriginator != null && originatorKey != null) { // SIGNING
                                                                        // KEY
                String originatorAlg = originatorKey.getAlgorithm();
                // The originator key is accepted under either ECGost spelling, independently of
                // which spelling the recipient key uses.
                if (originatorAlg.indexOf("ECGostR3410") != -1
                        || originatorAlg.indexOf("ECGost34310") != -1) {
                    
                    ECGostR3410PrivateKey gostPrivateKey = (ECGostR3410PrivateKey)originatorKey;
                    ECDHParameterSpec specEC2 = new ECDHParameterSpec(((ECGostR3410PublicKey)publicKeyOriginator).getParams());
                    ecdhOriginatorKey = new ECDHPrivateKey(gostPrivateKey);
                    sameParams = specEC.equals(specEC2);
                }
            }
        }

        try {
            /* Создание пары ключей отправителя или использование существующих. */
            OriginatorIdentifierOrKey origIdOrKey;
            // No usable static key was found, so a pair is generated on the recipient's own
            // parameters; both sides thus share domain parameters, and the new public key travels
            // in the OriginatorPublicKey form.
            if (sameParams == false) {
                //
                // создаем новую пару ключей отправителя
                //
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(jcaAlgName, "AMB");
                if (jcaAlgName.equals("DH")) {
                    // spec is the DH spec built from the recipient key, specEC the ECDH one; with
                    // an unmatched recipient algorithm the spec is null and the call ends in an
                    // IllegalArgumentException from the provider or from the checks below.
                    kpg.initialize(spec, random);
                } else {
                    kpg.initialize(specEC, random);
                }
                KeyPair kp = kpg.generateKeyPair();
                if (jcaAlgName.equals("DH")) {
                    dhOriginatorKey = (DHPrivateKey) kp.getPrivate();
                    dhOriginatorPublicKey = (DHPublicKey) kp.getPublic();
                } else {
                    ecdhOriginatorKey = (ECDHPrivateKey) kp.getPrivate();
                    ecdhOriginatorPublicKey = (ECDHPublicKey) kp.getPublic();
                }

                /* Инициализация публичного ключа отправителя. */
                OriginatorPublicKey originatorKey2 = null;
                // The OriginatorPublicKey pairs an AlgorithmIdentifier chosen from the recipient
                // key's algorithm with the generated public key data.
                if (jcaAlgName.equals("DH")) {
                    AlgorithmIdentifier originatorAlgId = null;
                    // In the DH path only DSA and GOST34310 names get an identifier, each with
                    // NULL parameters; any other name throws.
                    if (algorithm.indexOf("DSA") != -1) {
                        originatorAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10046.2.1"), new ASN1Null(), true);
                    } else if (algorithm.indexOf("GOST34310") != -1) {
                        originatorAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.2"), new ASN1Null(), true);
                    } else {
                        throw new IllegalArgumentException(jcaAlgName + " agreement algorithm is inconsistent with"
                                + " public key algorithm " + algorithm);
                    }
                    originatorKey2 = new OriginatorPublicKey(originatorAlgId, dhOriginatorPublicKey.getKeyData());
                } else if (jcaAlgName.startsWith("EC")) {
                    AlgorithmIdentifier originatorAlgId = null;
                    
                    // This test must come before the startsWith("EC") test, because ECGost names
                    // also start with EC; the identifier carries the generated key's public key
                    // and digest parameter sets, with no encryption set.
                    if (algorithm.indexOf("ECGostR3410") != -1 || algorithm.indexOf("ECGost34310") != -1) {
                        ECGostR3410ParameterSpec params = (ECGostR3410ParameterSpec) ecdhOriginatorPublicKey.getParams();
                        ASN1ECGostR3410PublicKeyParameters parameters = 
                            new ASN1ECGostR3410PublicKeyParameters(params.getPublicKeyParamSet(), params.getDigestParamSet(),
                                    null);
                        originatorAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.643.2.2.19"), parameters, false);
                    } else if (algorithm.startsWith("EC")) {
                        originatorAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.2.1"), new ASN1Null(), false);
                    } else if (algorithm.startsWith("DSTU4145")) {
                        // The DSTU4145 identifier is looked up by algorithm name through
                        // JCA.getOID.
                        originatorAlgId = new AlgorithmIdentifier(
                                new ASN1ObjectIdentifier(JCA.getOID(algorithm)),
                                new ASN1Null(), false);
                        
                    } else {
                        throw new IllegalArgumentException(jcaAlgName + " agreement algorithm is inconsistent with"
                                + " public key algorithm " + algorithm);
                    }
                    originatorKey2 = new OriginatorPublicKey(originatorAlgId, ecdhOriginatorPublicKey.getKeyData());
                }
                origIdOrKey = new OriginatorIdentifierOrKey(originatorKey2);
            } else {
                /* Параметры совпадают: используется статический ключ отправителя. */
                if (originatorKey == null && sameParams == false) {
                    throw new IllegalArgumentException("originatorPrivKey must" + " be not null; we must use a ephemeral-static mode.");
                }

                /* Добавляем сертификат отправителя. */
                if (jcaAlgName.equals("DH")) {
                    // In static mode the originator is identified by the issuer and serial number
                    // of originatorCert, the certificate whose parameters were compared; the DH
                    // and ECDH branches build the same structure.
                    IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(new Name(
                            originatorCert.getIssuerDN().getName()), originatorCert.getSerialNumber());
                    origIdOrKey = new OriginatorIdentifierOrKey(issuerAndSerialNumber);
                } else {
                    IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(new Name(
                            originatorCert.getIssuerDN().getName()), originatorCert.getSerialNumber());
                    origIdOrKey = new OriginatorIdentifierOrKey(issuerAndSerialNumber);
                }
            }

            /* Инициализация ukm. */
            byte[] ukm = new byte[64];
            // 64 random bytes of user keying material feed the KEK derivation; for the GOST
            // 28147-89 key wraps the array is later cut to 8 bytes.
            random.nextBytes(ukm);

            /* Инициализация алгоритма шифрования ключа шифрования контента. */
            try {
                // A known name is mapped to its OID so it matches the kekLengthMap keys; when
                // mapping throws, the string is kept as given, so an OID may be passed directly.
                keyWrapAlg = JCA.getOID(keyWrapAlg);
            } catch (Exception e) {
                // имя без известного OID используется как есть
            }
            // KEK length in bits, e.g. 256 for AES256_WRAP or any GOST 28147 entry; a wrap
            // algorithm missing from the map fails here through null unboxing and ends as
            // IllegalArgumentException.
            int l = ((kekLengthMap.get(keyWrapAlg)).intValue());

            /* Инициализация KEK, используемого для шифрования контентного ключа. */
            SecretKey kek;
            if (jcaAlgName.equals("DH")) {
                // The DH KEK is derived from the originator private key, the recipient public key,
                // the wrap OID, the length and the full 64-byte ukm.
                DHKEKGenerator kekGen = new DHKEKGenerator(dhOriginatorKey, dhRecipientPublicKey, keyWrapAlg, l, ukm);
                kek = kekGen.generateSecretKey();                
            } else {
                // keyEncAlg is passed as the caller gave it, possibly null or empty; only
                // afterwards is it replaced by the generator's value, and that replacement is what
                // keyAlg uses below.
                ECDHKEKGenerator kekGenEC = new ECDHKEKGenerator(ecdhOriginatorKey, ecRecipientPublicKey, keyWrapAlg, l, ukm, keyEncAlg);
                
                if (keyEncAlg == null || keyEncAlg.equals("")) {
                    keyEncAlg = kekGenEC.getKeyEncryptionAlgorithm();
                }
                kek = kekGenEC.generateSecretKey();
            }

            /* Защита контентного ключа шифрования. */
            Cipher cipher = Cipher.getInstance(keyWrapAlg, "AMB");
            // These 8 bytes are used only by the DESede and RC2 wrap branches.
            byte[] iv = SecureRandom.getSeed(8);

            String kekName = kek.getAlgorithm();
            AlgorithmParameters keyEncParams;
            if (kekName.equals("GOST28147Wrap") || kekName.equals(GOST28147_Wrap)) {
                // GOST28147Wrap is initialised with the originator ECDH key's parameters, and the
                // parameters the cipher then reports become the wrap identifier's parameters.
                cipher.init(Cipher.WRAP_MODE, kek, ecdhOriginatorKey.getParams(), this.random);
                keyEncParams = cipher.getParameters();
            } else {
                if (kekName.equals("DESedeWrap") || kekName.equals(DES_EDE3_WRAP)) {
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    cipher.init(Cipher.WRAP_MODE, kek, ivSpec, this.random);
                    keyEncParams = cipher.getParameters();
                } else {
                    if (kekName.equals("AESWrap") || kekName.equals(AES128_WRAP) || kekName.equals(AES192_WRAP) || kekName.equals(AES256_WRAP)) {
                        // AES wrap is initialised without an IV; its identifier takes whatever
                        // parameters the cipher reports.
                        cipher.init(Cipher.WRAP_MODE, kek, this.random);
                        keyEncParams = cipher.getParameters();
                    } else {
                        if (kekName.equals("RC2Wrap") || kekName.equals(RC2_WRAP)) {
                            // RC2 effective key bits come from kekLengthMap for the wrap OID,
                            // which is 128 for RC2_WRAP.
                            cipher.init(Cipher.WRAP_MODE, kek, new RC2ParameterSpec((kekLengthMap.get(keyWrapAlg)).intValue(), iv), this.random);
                            keyEncParams = cipher.getParameters();
                        } else {
                            if (kekName.equals(Gost28147_89_None_KeyWrap) || kekName.equals(Gost28147_89_CryptoPro_KeyWrap)) {
                                /* Для ГОСТ 28147-89 ukm усекается до 8 байт. */
                                byte[] shortUkm = new byte[8];
                                // Copies the first 8 of the 64 bytes; because ukm is replaced, the
                                // KeyAgreeRecipientInfo built below carries these 8 bytes.
                                System.arraycopy(ukm, 0, shortUkm, 0, 8);
                                ukm = shortUkm;

                                // Requires the originator key's parameters to be an
                                // ECGostR3410ParameterSpec; its encryption parameter set selects
                                // the wrap parameters.
                                ECGostR3410ParameterSpec params = (ECGostR3410ParameterSpec) ecdhOriginatorKey.getParams();
                                Gost28147KeyWrapParameterSpec ukmSpec = 
                                    new Gost28147KeyWrapParameterSpec(params.getEncryptionParamSet());
                                
                                ukmSpec.setUkm(shortUkm);
                                // Here the parameters are built explicitly from the encryption set
                                // and the short ukm and handed to the cipher, instead of being
                                // read back from it.
                                keyEncParams = AlgorithmParameters.getInstance(keyWrapAlg, "AMB");
                                keyEncParams.init(ukmSpec);
                                cipher.init(Cipher.WRAP_MODE, kek, keyEncParams, this.random);
                            } else {
                                throw new IllegalArgumentException("Unsupported key wrap algorithm for: " + kekName);
                            }
                        }
                    }
                }
            }
            // The Triple-DES wrap has NULL parameters (RFC 3370 4.3.1), as SharedInfo hashes them.
            AlgorithmIdentifier keyEncryptionAlgorithm = keyWrapAlg.equals(DES_EDE3_WRAP)
                    ? new AlgorithmIdentifier(new ASN1ObjectIdentifier(keyWrapAlg), new ASN1Null())
                    : new AlgorithmIdentifier(keyWrapAlg, keyEncParams);

            /* Защита контентного ключа с помощью сгенерированного KEK. */
            byte[] encryptedKey = cipher.wrap(this.contentEncryptionKey);

            /* Формирование структуры RecipientEncryptedKey. */
            Vector recipientEncKeys = new Vector();
            // The recipient is identified by its certificate's issuer name and serial number; each
            // KeyAgreeRecipientInfo holds exactly one RecipientEncryptedKey.
            IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(new Name(recipientCert.getIssuerDN().getName()),
                    recipientCert.getSerialNumber());
            KeyAgreeRecipientIdentifier recipientIdentifier = new KeyAgreeRecipientIdentifier(issuerAndSerialNumber);
            recipientEncKeys.add(new RecipientEncryptedKey(recipientIdentifier, encryptedKey));

            AlgorithmIdentifier keyAlg;
            if (jcaAlgName.equals("DH") == false && jcaAlgName.equals("ECDH") == false) {
                throw new IllegalArgumentException("Unsupported key agreement algorithm: " + jcaAlgName);
            }
            // For DSA-based DH, ephemeral and static modes use different identifiers chosen by
            // sameParams; requiring DH keeps ECDSA, whose name also contains DSA, out of these
            // branches. Each keyAlg carries the encoded wrap identifier as its parameters.
            if ((sameParams == false) && jcaAlgName.equals("DH") && (algorithm.indexOf("DSA") != -1)) {
                keyAlg = new AlgorithmIdentifier("1.2.840.113549.1.9.16.3.5", keyEncryptionAlgorithm.getEncoded());
            } else if ((sameParams == true) && jcaAlgName.equals("DH") && (algorithm.indexOf("DSA") != -1)) {
                keyAlg = new AlgorithmIdentifier("1.2.840.113549.1.9.16.3.10", keyEncryptionAlgorithm.getEncoded());
            } else if (jcaAlgName.equals("DH") && (algorithm.indexOf("GOST34310") != -1)) {
                keyAlg = new AlgorithmIdentifier("1.2.804.2.1.1.1.1.3.3", keyEncryptionAlgorithm.getEncoded());
            } else if (jcaAlgName.equals("ECDH") && (algorithm.startsWith("ECGost34310")
                || algorithm.startsWith("ECGostR3410"))) {
                // For ECGost the wrap parameters are copied with the ukm cleared and re-encoded
                // under the same wrap OID, then nested under keyEncAlg, so the nested identifier
                // holds no ukm; this branch must precede the generic EC one below.
                AlgorithmParameters params = keyEncryptionAlgorithm.getParameters();
                Gost28147KeyWrapParameterSpec ukmParamSpec = params.getParameterSpec(Gost28147KeyWrapParameterSpec.class);
                ukmParamSpec.setUkm(null);
                AlgorithmParameters ukmParams = AlgorithmParameters.getInstance(params.getAlgorithm(), "AMB");
                ukmParams.init(ukmParamSpec);
                AlgorithmIdentifier algId = new AlgorithmIdentifier(keyEncryptionAlgorithm.getAlgorithmOID().toString(), ukmParams);
                keyAlg = new AlgorithmIdentifier(keyEncAlg, algId.getEncoded());
            } else if (jcaAlgName.equals("ECDH") && (algorithm.startsWith("EC"))) {
                // Generic EC keys use keyEncAlg, from the caller or else the KEK generator, as the
                // outer algorithm.
                keyAlg = new AlgorithmIdentifier(keyEncAlg, keyEncryptionAlgorithm.getEncoded());
            } else if (jcaAlgName.equals("ECDH") && (algorithm.indexOf("DSTU4145") != -1)) {
                // DSTU4145 names do not start with EC, so they skip the branch above and reach
                // this one.
                keyAlg = new AlgorithmIdentifier( "1.2.804.2.1.1.1.1.3.4",
                        keyEncryptionAlgorithm.getEncoded());
            } else {
                throw new IllegalArgumentException("Unsupported key agreement algorithm for keys: " + algorithm);
            }
            /* Инициализация KeyAgreeRecipientInfo. */
            KeyAgreeRecipientInfo kari = new KeyAgreeRecipientInfo(origIdOrKey, ukm, keyAlg, recipientEncKeys);

            /* Добавление KeyAgreeRecipientInfo в список получателей. */
            recipientInfoList.add(kari);
        } catch (Exception e) {
            // Every exception inside the try, checked ones included, is rethrown as
            // IllegalArgumentException with only the original's toString text and no cause
            // attached.
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Создание защищенного конверта.
     * 
     * @param message сообщение;
     * @return защищенное сообщение в виде <code>ContentInfo</code>.
     * @throws IllegalArgumentException
     *             если сообщение равно <code>null<code> или не имеет длины.
     */
    public ContentInfo generate(byte[] message) throws IllegalArgumentException {
        // An empty array is rejected the same way as null.
        if (message == null || message.length == 0) {
            throw new IllegalArgumentException("The message must be not null.");
        }

        // At least one recipient is required, since otherwise nobody could unwrap the content key.
        if (recipientInfoList.size() == 0) {
            throw new IllegalArgumentException("RecipientInfos must be initialized.");
        }

        // When no parameters were given to the constructor, content parameters are built anew on
        // each generate call, so every message gets its own IV. The key size in bits comes from the
        // encoded key length: a 24-byte DESede key gives 192, and a 32-byte AES key gives 256.
        AlgorithmParameters contentParams = this.contentEncryptionAlgParams;
        if (contentParams == null) {
            AlgorithmParameterSpec spec = null;
            try {
                String algName = this.contentEncryptionKey.getAlgorithm();
                int l = this.contentEncryptionKey.getEncoded().length;

                if (algName.equals("DESede")) {
                    // IV lengths follow the block size: 8 bytes for DESede, RC2 and GOST 28147, 16
                    // for AES.
                    byte[] iv = random.generateSeed(8);
                    spec = new DESedeParameterSpec(l * 8, new ModeParameterSpec(new IvParameterSpec(iv)));

                } else if (algName.equals("AES")) {
                    byte[] iv = random.generateSeed(16);
                    spec = new AESParameterSpec(l * 8, new ModeParameterSpec(new IvParameterSpec(iv)));
                } else if (algName.equals("RC2")) {
                    byte[] iv = random.generateSeed(8);
                    // RC2 effective key bits equal the key length in bits, e.g. a 16-byte key
                    // gives 128.
                    spec = new RC2ParameterSpec(l * 8, iv);
                } else if (algName.equals("GOST28147")) {
                    byte[] iv = random.generateSeed(8);
                    // GOST 28147 parameters name the S-box "SBOX-1" and carry no key size.
                    spec = new GOST28147ParameterSpec("SBOX-1", iv);
                } else {
                    // Thrown inside the try, so it is re-wrapped below and its message becomes the
                    // toString text of this exception.
                    throw new IllegalArgumentException("Unsupported content encryption key algorithm: " + algName);
                }
                // The parameters object comes from the same provider under the key's algorithm
                // name and is initialised from the spec just built.
                contentParams = AlgorithmParameters.getInstance(algName, "AMB");
                contentParams.init(spec);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.toString());
            }
        }

        try {
            /* Инициализация объекта EnvelopedData. */
            EnvelopedData ed = new EnvelopedData(this.contentEncryptionKey, this.contentEncryptionAlg, contentParams);
            for (int i = 0; i < recipientInfoList.size(); i++) {
                ed.addRecipient(new RecipientInfo((KeyAgreeRecipientInfo) recipientInfoList.get(i)));
            }

            /* Шифрование данных из потока. */
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            // setData reads the whole message from the stream and encrypts it with the content key
            // given above.
            ed.setData(bais);
            bais.close();

            /* Создание защищенного конверта (id-envelopedData). */
            return new ContentInfo("1.2.840.113549.1.7.3", ed.getEncoded());
        } catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
