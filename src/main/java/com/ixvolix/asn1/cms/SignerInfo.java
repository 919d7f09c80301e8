/*
 * Models a CMS SignerInfo as a seven-element ASN.1 sequence whose slots hold, in order, version,
 * signer identifier, digest algorithm, [0]-tagged signed attributes, signature algorithm,
 * signature octets and [1]-tagged unsigned attributes. Constructors either build an empty template
 * for decoding or fill it from a certificate. In the certificate case, issuer and serial number
 * become the identifier, algorithm names are resolved to OIDs, and parameters come from the public
 * key or from a supplied AlgorithmParameters. A signer adds signed attributes, feeds them to a
 * Signature through update and stores the result with setEncryptedDigest. The setters swap
 * components at fixed positions so the fields and the encoded sequence stay in step.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1AbstractType;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.Encoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.BadNameException;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attribute;
import com.ixvolix.asn1.x509.Attributes;
import com.ixvolix.asn1.x509.InconsistentStateException;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.gost34310.GOST34310Parameters;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.util.Base64;
import com.ixvolix.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Iterator;

import sun.security.rsa.RSAPublicKeyImpl;

public class SignerInfo extends ASN1Sequence {
  /**
   * Each of these fields points at an element of the sequence. A setter that replaces a field must
   * also call set at the matching index (0 version, 3 signed, 5 signature, 6 unsigned), or the
   * encoding keeps the old object.
   */
  protected ASN1Integer version_;
  protected SignerIdentifier sid_;
  protected AlgorithmIdentifier digestAlgorithm_; 
  protected AlgorithmIdentifier signatureAlgorithm_;
  protected Attributes signedAttrs_;
  protected Attributes unsignedAttrs_;
  protected ASN1OctetString signature_;
  /**
   * Holds the algorithm name given to a certificate constructor, or the signature OID string once
   * init has run.
   */
  protected String algorithm_;
  /**
   * Parameter spec taken from the key, from supplied AlgorithmParameters or, via init, from the
   * digest algorithm's parameters.
   */
  protected AlgorithmParameterSpec spec_;

  /**
   * Builds the template handed to the decoder by the byte-array constructor, with each component
   * empty and added in encoding order. algorithm_ and spec_ stay null, which is what makes
   * getSignatureAlgorithm and getParameterSpec call init.
   */
  public SignerInfo() {
    super(7);
    version_ = new ASN1Integer(1);
    add(version_);
    sid_ = new SignerIdentifier();
    add(sid_);
    digestAlgorithm_ = new AlgorithmIdentifier();
    add(digestAlgorithm_);
    // По умолчанию признак явно определенного значения атрибутов.
    signedAttrs_ = new Attributes();
    // Index 3 in the sequence. The addSignedAttribute methods replace this wrapper with one whose
    // last flag is false.
    add(new ASN1TaggedType(0, signedAttrs_, false, true));
    signatureAlgorithm_ = new AlgorithmIdentifier();
    add(signatureAlgorithm_);
    signature_ = new ASN1OctetString();
    add(signature_);
    // По умолчанию признак явно определенного значения атрибутов.
    unsignedAttrs_ = new Attributes();
    add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
  }

  public SignerInfo(X509Certificate cert, String digest,
      String algorithm) throws IllegalArgumentException {
    // Passes -1 as the issuer type, the same value used by the constructor that takes only
    // parameters.
    this(cert, digest, algorithm, -1);
  }

  public SignerInfo(X509Certificate cert, String digest,
      String algorithm, int issuerType) throws IllegalArgumentException {
    super(7);

    // Any failure in this block, including an unresolved algorithm name or a missing provider,
    // leaves as an IllegalArgumentException carrying only the original message, not the cause.
    try {
      // Версия.
      version_ = new ASN1Integer(1); // 1 - CMS V1.
      add(version_);

      // Идентификатор подписанта.
      Name issuer = new Name(cert.getIssuerDN().getName(), issuerType);
      BigInteger serialNumber = cert.getSerialNumber();
      IssuerAndSerialNumber iAS = new IssuerAndSerialNumber(issuer,
          serialNumber);

      sid_ = new SignerIdentifier(iAS);
      add(sid_);

      PublicKey key = cert.getPublicKey();
      // Присвоить алгоритм подписи.
      algorithm_ = algorithm;

      // Найти идентификаторы алгоритма - "по умолчанию".
      // Digest алгоритм.
      String digestOID = JCA.getOID(digest);
      if (digestOID == null) {
        throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + digest);
      }
      // OID 1.3.14.3.2.18 заменяется на 1.3.14.3.2.26.
      if (digestOID.equals("1.3.14.3.2.18")) {
        digestOID = "1.3.14.3.2.26";
      }
      // Алгоритм подписи.
      String signatureOID = JCA.getOID(algorithm);
      if (signatureOID == null) {
        throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + algorithm);
      }

      ASN1AbstractType parameters = null;
      // Chooses signature-algorithm parameters by key type: RSA keys get an ASN.1 NULL and no
      // spec, and the other listed types get their encoded domain parameters and set spec_. A key
      // matching no branch leaves both parameters and spec_ null.
      if (key instanceof RSAPublicKey
          || key instanceof RSAPublicKeyImpl
          || key instanceof com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey) {
        parameters = new ASN1Null();
      } else if (key instanceof GOST34310PublicKey) {
        GOST34310Parameters params = ((GOST34310PublicKey)key).getParameters();
        spec_ = params.getParameterSpec(AlgorithmParameterSpec.class);
        parameters = new ASN1Opaque(params.getEncoded());
      } else if (key instanceof DSTU4145PublicKey) {
        spec_ = ((DSTU4145PublicKey)key).getParameterSpec();
        // Encoding goes through AlgorithmParameters from the named provider. If that provider or
        // algorithm is absent, the exception ends in the catch below.
        AlgorithmParameters params = AlgorithmParameters.getInstance("DSTU4145", "AMB");
        params.init(spec_);
        // Никакой проверки на допустимость параметров.
        parameters = new ASN1Opaque(params.getEncoded());
      } else if (key instanceof DSAPublicKey) {
        DSAParams params = ((DSAPublicKey)key).getParams();
        spec_ = new DSAParameterSpec(params);
        // Никакой проверки на допустимость параметров.
        AlgorithmParameters aParams = AlgorithmParameters.getInstance("DSA", "AMB");
        aParams.init(spec_);
        parameters = new ASN1Opaque(aParams.getEncoded());
      } else if (key instanceof ECPublicKey) {
        spec_ = new ECParameterSpec(((ECPublicKey)key).getParams());
        // Никакой проверки на допустимость параметров.
        AlgorithmParameters aParams = AlgorithmParameters.getInstance("ECDSA", "AMB");
        aParams.init(spec_);
        parameters = new ASN1Opaque(aParams.getEncoded());
      } else if (key instanceof com.ixvolix.security.crypto.ecdsa.ECPublicKey) {
        spec_ = ((com.ixvolix.security.crypto.ecdsa.ECPublicKey)key).getParams();
        parameters = new ASN1Opaque(((com.ixvolix.security.crypto.ecdsa.ECPublicKey)key).getParameters().getEncoded());
      } else if (key instanceof ECGostR3410PublicKey) {
        spec_ = ((ECGostR3410PublicKey)key).getParams();
        parameters = new ASN1Opaque(((ECGostR3410PublicKey)key).getParameters().getEncoded());
      }

      // Алгоритмы.
      digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
          digestOID), new ASN1Null(), true);
      // The order of add calls is the element order of the DER encoding. Moving one would shift
      // the indices that set() relies on.
      add(digestAlgorithm_);
      // По умолчанию признак явно определенного значения атрибутов.
      signedAttrs_ = new Attributes();
      add(new ASN1TaggedType(0, signedAttrs_, false, true));
      signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
          signatureOID), parameters, false);
      add(signatureAlgorithm_);
      // Подпись.
      signature_ = new ASN1OctetString();
      add(signature_);
      // По умолчанию признак явно определенного значения атрибутов.
      unsignedAttrs_ = new Attributes();
      add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
    } catch(Exception e){
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public SignerInfo(X509Certificate cert, String digest,
      String algorithm, AlgorithmParameters parameters)
      throws IllegalArgumentException {
    this(cert, digest, algorithm, -1, parameters);
  }

  public SignerInfo(X509Certificate cert, String digest,
      String algorithm, int issuerType, AlgorithmParameters parameters)
      throws IllegalArgumentException {
    super(7);

    // AlgorithmParameters are required here because they supply both the encoded signature
    // parameters and spec_. The certificate's public key is not consulted for them.
    if (parameters==null) {
      throw new IllegalArgumentException("AlgorithmParameters must be not null.");
    }

    try {
      // Версия.
      version_ = new ASN1Integer(1); // 1 - CMS V1.
      add(version_);

      // Идентификатор подписанта.
      Name issuer = new Name(cert.getIssuerDN().getName(), issuerType);
      BigInteger serialNumber = cert.getSerialNumber();
      IssuerAndSerialNumber iAS = new IssuerAndSerialNumber(issuer,
          serialNumber);

      sid_ = new SignerIdentifier(iAS);
      add(sid_);

      // Присвоить алгоритм подписи.
      algorithm_ = algorithm;

      // Найти идентификаторы алгоритма - "по умолчанию".
      // Digest алгоритм.
      String digestOID = JCA.getOID(digest);
      if (digestOID == null) {
        throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + digest);
      }
      // OID 1.3.14.3.2.18 заменяется на 1.3.14.3.2.26.
      if (digestOID.equals("1.3.14.3.2.18")) {
        digestOID = "1.3.14.3.2.26";
      }
      // Алгоритм подписи.
      String signatureOID = JCA.getOID(algorithm);
      if (signatureOID == null) {
        throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + algorithm);
      }

      ASN1AbstractType algParams = new ASN1Opaque(parameters.getEncoded());

      // A spec conversion failure becomes InvalidAlgorithmParameterException, which the outer
      // catch then rewraps as IllegalArgumentException.
      try {
        spec_ = parameters.getParameterSpec(AlgorithmParameterSpec.class);
      } catch (InvalidParameterSpecException e) {
        throw new InvalidAlgorithmParameterException("Cannot transform params to spec.");
      }

      // Алгоритмы.
      digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
          digestOID), new ASN1Null(), true);
      add(digestAlgorithm_);
      // По умолчанию признак явно определенного значения атрибутов.
      signedAttrs_ = new Attributes();
      add(new ASN1TaggedType(0, signedAttrs_, false, true));
      signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
          signatureOID), algParams, false);
      add(signatureAlgorithm_);
      // Подпись.
      signature_ = new ASN1OctetString();
      add(signature_);
      // По умолчанию признак явно определенного значения атрибутов.
      unsignedAttrs_ = new Attributes();
      add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
    } catch(Exception e){
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  // Обновить Digest данными из подписанных атрибутов.
  public void update(Signature sig) throws SignatureException {
    // Null is rejected with NullPointerException, not SignatureException.
    if (sig==null) {
      throw new NullPointerException("Sig is null!");
    }

    // With no signed attributes nothing is fed, so sig must already hold the content itself. With
    // attributes, only their DER encoding goes into sig.
    if (signedAttrs_.size()>0) {
      // Подписываем сами атрибуты.
      try {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEREncoder out=new DEREncoder(bOut);

        // The set is encoded with the explicit flag on, so the bytes signed differ from its form
        // inside the sequence, where the flag is false.
        signedAttrs_.setExplicit(true);
        signedAttrs_.encode(out);
        sig.update(bOut.toByteArray());

        out.close();
      } catch (ASN1Exception e) {
        throw new InconsistentStateException(e);
      } catch (IOException e) {
        throw new InconsistentStateException(e);
      } finally {
        // Resets the flag even when encoding throws, so later encodings of the whole SignerInfo
        // are not affected.
        signedAttrs_.setExplicit(false);
      }
    }
  }

  /**
   * Replaces both the field and slot 5, so a following encode carries the new signature bytes.
   */
  public void setEncryptedDigest(byte[] signature){
    signature_ = new ASN1OctetString(signature);
    set(5, signature_);
  }

  public byte[] getEncryptedDigest() {
    return signature_.getByteArray();
  }

  /**
   * Возвращает подписанные атрибуты.
   * @return Attributes
   */
  public Attributes getSignedAttributes() {
    return signedAttrs_;
  }

  /**
   * Добавляет подписанный атрибут.
   * @param attr Attribute
   */
  public void addSignedAttribute(Attribute attr) {
    if (attr==null) {
      throw new NullPointerException("Attribute must be not null.");
    }

    // Appends to the current set, then swaps the index-3 wrapper for one whose last flag is false.
    // toString and hashCode include signed attributes only when isOptional is false.
    signedAttrs_.add(attr);
    set(3, new ASN1TaggedType(0, signedAttrs_, false, false));
  }

  /**
   * Добавляет PKCS9 атрибуты
   * @param attrs PKCS9Attributes
   */
  public void addSignedAttribute(PKCS9Attributes attrs) throws IOException {
    if (attrs==null) {
      throw new NullPointerException("PKCS9Attributes must be not null.");
    }

    // Replaces the whole signed set with one decoded from the PKCS#9 DER encoding, dropping
    // attributes added earlier. An Attributes object obtained from getSignedAttributes before this
    // call is no longer the one encoded.
    signedAttrs_ = new Attributes(attrs.getDerEncoding());
    set(3, new ASN1TaggedType(0, signedAttrs_, false, false));
  }

  /**
   * Возвращает неподписанные атрибуты.
   * @return Attributes
   */
  public Attributes getUnsignedAttributes() {
    return unsignedAttrs_;
  }

  /**
   * Добавляет неподписанный атрибут.
   * @param attr Attribute
   */
  public void addUnsignedAttribute(Attribute attr) {
    if (attr==null) {
      throw new NullPointerException("Attribute must be not null.");
    }

    // Same steps as the signed variant, for the [1] wrapper at index 6.
    unsignedAttrs_.add(attr);
    set(6, new ASN1TaggedType(1, unsignedAttrs_, false, false));
  }

  /**
   * Добавляет PKCS9 атрибуты
   * @param attrs PKCS9Attributes
   */
  public void addUnsignedAttribute(PKCS9Attributes attrs) throws IOException{
    if (attrs==null) {
      throw new NullPointerException("PKCS9Attributes must be not null.");
    }

    // Replaces rather than appends, so earlier unsigned attributes are lost.
    unsignedAttrs_ = new Attributes(attrs.getDerEncoding());
    set(6, new ASN1TaggedType(1, unsignedAttrs_, false, false));
  }

  public SignerIdentifier getSignerIdentifier() {
    return sid_;
  }

  public AlgorithmIdentifier getDigestAlgorithm() {
    return digestAlgorithm_;
  }

  public AlgorithmIdentifier getSignatureAlgorithm()
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // algorithm_ is left null by the no-arg and byte-array constructors, so init fills it from the
    // decoded signatureAlgorithm OID on first use.
    if (algorithm_ == null) {
      init();
    }
    return signatureAlgorithm_;
  }

  public AlgorithmParameterSpec getParameterSpec()
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // When init finds no digest parameters, spec_ stays null, so every call repeats init and
    // returns null.
    if (spec_ == null) {
      init();
    }
    return spec_;
  }

  public AlgorithmParameters getParameters()
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // Looks up AlgorithmParameters for algorithm_ from the named provider and initialises them
    // from getParameterSpec. A missing provider surfaces as NoSuchAlgorithmException and a
    // rejected spec as InvalidAlgorithmParameterException.
    AlgorithmParameters params;
    try {
      params = AlgorithmParameters.getInstance(algorithm_, "AMB");
      params.init(getParameterSpec());
      return params;
    } catch (NoSuchProviderException e) {
      throw new NoSuchAlgorithmException(e.getMessage());
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
  }

  protected void init() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // Derives algorithm_ from the signature algorithm's OID in dotted string form, not from a
    // readable name.
    ASN1ObjectIdentifier sigOid = signatureAlgorithm_.getAlgorithmOID();
    String algorithm = sigOid.toString();
    if (algorithm==null) {
      throw new NoSuchAlgorithmException("Cannot resolve OIDs of signatureAlgorithm.");
    }
    algorithm_ = algorithm;

    // spec_ comes from the digest algorithm's parameters. When they are null, spec_ is set to null
    // with no exception.
    AlgorithmParameters params = digestAlgorithm_.getParameters();
    try {
      spec_ = (params==null)?null:params.getParameterSpec(AlgorithmParameterSpec.class);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException("Cannot convert params into spec.");
    }
  }

  /**
   * Matches only on issuer string and serial number, and only returns true when both agree. Any
   * exception while reading the stored identifier becomes IllegalArgumentException.
   */
  public boolean isEqualsSignerIdentifier(X509Certificate cert) throws IllegalArgumentException {
    if (cert==null) {
      throw new IllegalArgumentException("Certificate must be not null.");
    }

    try {
      IssuerAndSerialNumber iAS = sid_.getIssuerAndSerialNumber();
      Name sidIssuer = iAS.getName();
      BigInteger sidSerialNumber = iAS.getSerialNumber();

      // The issuer is compared as text: the stored Name's getName against the certificate's issuer
      // DN string. Any difference between the two string forms gives false even when the names are
      // equal.
      if (!sidIssuer.getName().equals(cert.getIssuerDN().getName())) return false;

      return sidSerialNumber.equals(cert.getSerialNumber());
    } catch (Exception e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public String toString() {
    String algorithmName;
    try {
      // A failure resolving the signature algorithm must not break printing, so "<unknown>" is
      // used instead.
      algorithmName = getSignatureAlgorithm().getAlgorithmName();
    } catch (Exception e) {
      algorithmName = "<unknown>";
    }

    StringBuffer sb = new StringBuffer();
    sb.append("\nCMS SignerInfo [\n  version           : ").append(version_.toString())
        .append("\n  sid               : ").append(sid_.toString())
        .append("\n  digestAlgorithm   : ").append(digestAlgorithm_.getAlgorithmName());
    if (!signedAttrs_.isOptional()) sb.append("\n  signedAttrs       : ").append(signedAttrs_.toString());
    sb.append("\n  signatureAlgorithm (").append(algorithmName).append(") ").append(signatureAlgorithm_.toString())
        .append("\n  signature         : ").append(Hex.encode(signature_.getByteArray()));
    if (!unsignedAttrs_.isOptional()) sb.append("\n  unsignedAttrs     : ").append(unsignedAttrs_.toString());
    sb.append("\n]");

    return sb.toString();
  }

  /**
   * Starts from the empty template so the decoder has all seven components to fill. Any decoding
   * error becomes IllegalArgumentException with the exception's text.
   */
  public SignerInfo(byte[] encoded) {
    this();
    try {
      ASN1Tools.derDecode(encoded, this);
    } catch(Exception e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Unlike the other certificate constructors, this one declares its checked exceptions instead of
   * wrapping them, and one name serves as both digest and signature algorithm.
   */
  public SignerInfo(X509Certificate cert, String digest,
      AlgorithmParameters parameters) throws BadNameException,
      NoSuchAlgorithmException, InvalidAlgorithmParameterException{
    super(7);

    // Версия.
    version_ = new ASN1Integer(1);
    add(version_);

    // Идентификатор подписанта.
    Name issuer = new Name(cert.getIssuerDN().getName(), -1);
    BigInteger serialNumber = cert.getSerialNumber();
    IssuerAndSerialNumber iAS = new IssuerAndSerialNumber(issuer, serialNumber);
    sid_ = new SignerIdentifier(iAS);
    add(sid_);

    // Digest алгоритм.
    String digestOID = JCA.getDigestOID(digest);
    // The name is first tried as a digest. If that fails, JCA.getName maps it to another name
    // whose digest OID is tried, which lets a signature algorithm name be given.
    if (digestOID == null) {
      // Попробовать распарсить, так как могли дать алгоритм подписи.
      digestOID = JCA.getDigestOID(JCA.getName(digest));
      if (digestOID == null) {
        throw new NoSuchAlgorithmException("Cannot resolve digest algorithm: " + digest);
      }
    }

    // OID 1.3.14.3.2.18 заменяется на 1.3.14.3.2.26.
    if (digestOID.equals("1.3.14.3.2.18")) {
      digestOID = "1.3.14.3.2.26";
    }

    // Алгоритм подписи.
    String signatureOID = JCA.getOID(digest);
    if (signatureOID == null) {
      throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + digest);
    }

    // Присвоить алгоритм.
    algorithm_ = digest;

    // Извлечь параметры и положить в спек.
    if (parameters!=null) {
      try{
        spec_ = parameters.getParameterSpec(AlgorithmParameterSpec.class);
      } catch (InvalidParameterSpecException e) {
        throw new InvalidAlgorithmParameterException("Cannot transform params to spec.");
      }
    }

    // Создать алгоритмы.
    try {
      digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID),
                                                 new ASN1Null(), true);
      // Any failure building either identifier becomes InvalidAlgorithmParameterException, before
      // any of the remaining components are added.
      signatureAlgorithm_ = new AlgorithmIdentifier(signatureOID, parameters);
    } catch (Exception e) {
      throw new InvalidAlgorithmParameterException(e.toString());
    }

    add(digestAlgorithm_);
    // По умолчанию признак явно определенного значения атрибутов.
    signedAttrs_ = new Attributes();
    add(new ASN1TaggedType(0, signedAttrs_, false, true));
    add(signatureAlgorithm_);
    signature_ = new ASN1OctetString();
    add(signature_);
    // По умолчанию признак явно определенного значения атрибутов.
    unsignedAttrs_ = new Attributes();
    add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
  }

  public boolean equals(Object obj) {
    if (obj == this) return true;
    if ((obj instanceof SignerInfo)==false) return false;
    // Two SignerInfo objects are equal when their DER encodings match.
    try {
      // Compares full DER encodings, so two objects are equal only if every component encodes the
      // same. An encoding failure on either side gives false rather than an exception.
      return Arrays.equals(getEncoded(), ((SignerInfo)obj).getEncoded());
    } catch (Exception e) {
      return false;
    }
  }

  public int hashCode() {
    // XORs the hashes of the version, identifier and digest name strings, the first attribute of
    // each non-optional attribute set, the signature algorithm and the Base64 text of the
    // signature. Attributes after the first in each set do not affect the result.
    int res = version_.toString().hashCode()
    ^ sid_.toString().hashCode()
    ^ digestAlgorithm_.getAlgorithmName().hashCode();
    if (!signedAttrs_.isOptional()) {
      Iterator it = signedAttrs_.iterator();
      if (it.hasNext()) res ^= it.next().hashCode();
    }

    res ^= signatureAlgorithm_.hashCode() ^ Base64.encodeBytes(signature_.getByteArray()).hashCode();
    if (!unsignedAttrs_.isOptional()) {
      Iterator it = unsignedAttrs_.listIterator();
      if (it.hasNext()) res ^= it.next().hashCode();
    }
    return res;
  }

  /**
   * Устанавливает версию.
   * @param version int
   */
  public void setVersion(int version) {
    // Replaces the field and slot 0 together so the encoding uses the new version number.
    version_ = new ASN1Integer(version);
    set(0, version_);
  }

  /**
   * Decoding is left to the sequence, which reads into the components added in the constructor.
   */
  public void decode(Decoder in) throws ASN1Exception, IOException {
    super.decode(in);
  }

  /**
   * Encodes the seven components in their added order via the sequence implementation.
   */
  public void encode(Encoder out) throws ASN1Exception, IOException {
    super.encode(out);
  }
}
