/*
 * Holds one PKCS#7 SignerInfo, reads it from DER, writes it back out and verifies it against the
 * content and certificates of a PKCS7 object. The stream constructor reads the fields in ASN.1
 * order, and derEncode writes them in the same order inside one SEQUENCE. Each verify variant
 * finds the signer certificate by issuer and serial number, or falls back to the externalCert
 * field that the three-argument verify sets. When authenticated attributes exist, it checks their
 * content type, message digest and any signing-certificate hashes, then verifies a Signature over
 * either the raw content or the DER encoding of those attributes. GOST34311 digests take their
 * S-box from the signer's public key.
 */
package com.ixvolix.security.crypto.pkcs.pkcs7;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.pkcs7.ESSCertIDv2;
import com.ixvolix.asn1.pkcs9.SigningCertificate;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.GostR3411ParamSetParameters;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import sun.security.util.HexDumpEncoder;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.util.Debug;
import sun.security.util.DerEncoder;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.KeyUsageExtension;
import sun.security.x509.X500Name;

@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class SignerInfo implements DerEncoder, Serializable {
  // Fixed stream identifier for Java serialization of this class.
  private static final long serialVersionUID = 1730345922727286115L;

  // Version INTEGER, the first element of the SignerInfo SEQUENCE; both value constructors set it
  // to 1.
  private BigInteger version;

  // Issuer half of issuerAndSerialNumber, used with certificateSerialNumber to find the signer
  // certificate; transient, so Java serialization leaves it out.
  private transient X500Name issuerName;

  private BigInteger certificateSerialNumber;

  // Digest algorithm, encoded by derEncode as a SEQUENCE holding only its OID.
  private AlgorithmId digestAlgorithmId;

  private AlgorithmId digestEncryptionAlgorithmId;

  // Signature value, an OCTET STRING on the wire, passed to Signature.verify.
  private byte[] encryptedDigest;

  // Signed attributes, written with tag 0xA0 ([0]); when present, the signature covers their DER
  // encoding rather than the content itself.
  private PKCS9Attributes authenticatedAttributes;

  private PKCS9Attributes unauthenticatedAttributes;

  // Fallback signer certificate, used when the PKCS7 object holds no match. Only the
  // three-argument verify sets it, and it stays set for later verify calls on the same instance.
  private X509Certificate externalCert = null;

  // Builds a SignerInfo with version 1 and no authenticated or unauthenticated attributes, so
  // verify will check the signature over the raw content.
  public SignerInfo(X500Name issuerName, BigInteger certificateSerialNumber, AlgorithmId digestAlgorithmId, AlgorithmId digestEncryptionAlgorithmId, byte[] encryptedDigest) {
    this.version = BigInteger.ONE;
    this.issuerName = issuerName;
    this.certificateSerialNumber = certificateSerialNumber;
    this.digestAlgorithmId = digestAlgorithmId;
    this.digestEncryptionAlgorithmId = digestEncryptionAlgorithmId;
    this.encryptedDigest = encryptedDigest;
    this.authenticatedAttributes = null;
    this.unauthenticatedAttributes = null;
  }

  // Builds a SignerInfo with version 1 and the given attribute sets; either set may be null, which
  // derEncode treats as absent.
  public SignerInfo(X500Name issuerName, BigInteger certificateSerialNumber, AlgorithmId digestAlgorithmId, PKCS9Attributes authenticatedAttributes, AlgorithmId digestEncryptionAlgorithmId, byte[] encryptedDigest, PKCS9Attributes unauthenticatedAttributes) throws Exception {
    this.version = BigInteger.ONE;
    this.issuerName = issuerName;
    this.certificateSerialNumber = certificateSerialNumber;
    this.digestAlgorithmId = digestAlgorithmId;
    this.authenticatedAttributes = authenticatedAttributes;
    this.digestEncryptionAlgorithmId = digestEncryptionAlgorithmId;
    this.encryptedDigest = encryptedDigest;
    this.unauthenticatedAttributes = unauthenticatedAttributes;
  }

  // Parses a SignerInfo and keeps both attribute sets.
  public SignerInfo(DerInputStream stream) throws Exception {
    this(stream, false);
  }

  // Reads the SEQUENCE elements in order, using index i because the authenticated attributes are
  // optional and move the positions of the later fields. If skipAttributes is true, the attribute
  // sets are consumed but not kept, so both fields stay null.
  public SignerInfo(DerInputStream stream, boolean skipAttributes) throws Exception {
    int i = 0;
    // Reads the outer SignerInfo SEQUENCE into its elements; index i then walks them in ASN.1
    // order.
    DerValue[] values = stream.getSequence(0);
    this.version = values[i++].getBigInteger();
    // Re-reads the issuerAndSerialNumber element from its full encoding and expects exactly two
    // parts: the issuer Name and the serial INTEGER.
    DerInputStream derInputStream = new DerInputStream(values[i++].toByteArray());
    DerValue[] issuerAndSerial = derInputStream.getSequence(2);
    byte[] issuerBytes = issuerAndSerial[0].toByteArray();
    // Wraps the issuer bytes in a SEQUENCE DerValue so that X500Name can parse them as a Name.
    this.issuerName = new X500Name(new DerValue(DerValue.tag_Sequence, issuerBytes));
    this.certificateSerialNumber = issuerAndSerial[1].getBigInteger();
    this.digestAlgorithmId = AlgorithmId.parse(values[i++]);
    derInputStream = new DerInputStream(values[i].toByteArray());
    // -96 is byte 0xA0, the context tag [0] that marks authenticatedAttributes; only when it is
    // present does i move past this element, so the next element is read as
    // digestEncryptionAlgorithm.
    if (derInputStream.peekByte() == -96) {
      if (skipAttributes) {
        derInputStream.getSet(0);
      } else {
        this.authenticatedAttributes = new PKCS9Attributes(derInputStream);
      }
      i++;
    }
    // With attributes, a SignerInfo has elements version, sid, digestAlg, [0], encAlg, signature
    // at 0..5; without them, encAlg is at 3 and the signature at 4.
    this.digestEncryptionAlgorithmId = AlgorithmId.parse(values[i++]);
    this.encryptedDigest = values[i++].getOctetString();
    // Runs only if an element follows the signature, which can only be the optional
    // unauthenticated attributes.
    if (values.length - 1 >= i)
      try {
        derInputStream = new DerInputStream(values[i].toByteArray());
        if (skipAttributes) {
          derInputStream.getSet(0);
        } else {
          // An empty trailing element leaves unauthenticatedAttributes null and ends parsing.
          if (derInputStream.available() == 0)
            return;
          // -95 is byte 0xA1, the context tag [1] for unauthenticatedAttributes; any other tag is
          // ignored and the field stays null.
          if (derInputStream.peekByte() == -95)
            this.unauthenticatedAttributes = new PKCS9Attributes(derInputStream, true);
        }
      } catch (Exception exception) {
        // Any parse failure in the trailing element is rethrown as a plain Exception that keeps
        // only the message.
        throw new Exception(exception.getMessage());
      }
  }

  // Serializes into a DerOutputStream in the same way as derEncode.
  public void encode(DerOutputStream stream) throws IOException {
    derEncode(stream);
  }

  // Writes the fields in the order the stream constructor reads them, collects them in one buffer,
  // then wraps that buffer in an outer SEQUENCE so the length is known before the tag is written.
  // The encoding round-trips through the constructor.
  public void derEncode(OutputStream stream) throws IOException {
    DerOutputStream derOutputStream = new DerOutputStream();
    derOutputStream.putInteger(this.version);
    DerOutputStream issuerAndSerial = new DerOutputStream();
    this.issuerName.encode(issuerAndSerial);
    issuerAndSerial.putInteger(this.certificateSerialNumber);
    derOutputStream.write(DerValue.tag_Sequence, issuerAndSerial);
    // The digest algorithm is encoded with the other ASN.1 library as a one-element SEQUENCE of
    // the bare OID, so no parameters field is written whatever digestAlgorithmId holds.
    ASN1ObjectIdentifier identifier = new ASN1ObjectIdentifier(this.digestAlgorithmId.getOID().toString());
    ASN1Sequence sequence = new ASN1Sequence(1);
    sequence.add(identifier);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DEREncoder encoder = new DEREncoder(byteArrayOutputStream);
    try {
      sequence.encode(encoder);
    } catch (ASN1Exception exception) {
      throw new IOException(exception.getMessage());
    } 
    derOutputStream.write(byteArrayOutputStream.toByteArray());
    // Written after the digest algorithm and before the encryption algorithm, with tag 0xA0, which
    // matches where the constructor looks for it.
    if (this.authenticatedAttributes != null)
      this.authenticatedAttributes.encode((byte)-96, derOutputStream); 
    String oid = this.digestEncryptionAlgorithmId.getOID().toString();
    // If the OID string does not contain this literal and has no parameters, it is written as a
    // bare-OID SEQUENCE like the digest algorithm; otherwise AlgorithmId does its own encoding.
    if (oid.indexOf("1.2.840.113549.1.1.1") == -1) {
      if (this.digestEncryptionAlgorithmId.getParameters() == null) {
        identifier = new ASN1ObjectIdentifier(oid);
        sequence = new ASN1Sequence(1);
        sequence.add(identifier);
        byteArrayOutputStream = new ByteArrayOutputStream();
        encoder = new DEREncoder(byteArrayOutputStream);
        try {
          sequence.encode(encoder);
        } catch (ASN1Exception exception) {
          throw new IOException(exception.getMessage());
        } 
        derOutputStream.write(byteArrayOutputStream.toByteArray());
      } else {
        this.digestEncryptionAlgorithmId.encode(derOutputStream);
      } 
    } else {
      this.digestEncryptionAlgorithmId.encode(derOutputStream);
    } 
    // The signature bytes go in as an OCTET STRING, followed by the optional unauthenticated
    // attributes with tag 0xA1.
    derOutputStream.putOctetString(this.encryptedDigest);
    if (this.unauthenticatedAttributes != null)
      this.unauthenticatedAttributes.encode((byte)-95, derOutputStream); 
    DerOutputStream result = new DerOutputStream();
    result.write(DerValue.tag_Sequence, derOutputStream);
    stream.write(result.toByteArray());
  }

  // Looks up the signer certificate in the PKCS7 object by serial number and issuer; the result
  // may be null.
  public X509Certificate getCertificate(PKCS7 pkcs7) throws IOException {
    return pkcs7.getCertificate(this.certificateSerialNumber, this.issuerName);
  }

  // Starts from the signer certificate and repeatedly adds the certificate whose subject equals
  // the current issuer, stopping at a self-signed certificate or when no match is left. Returns
  // null if the signer certificate is missing, and a one-element list if the PKCS7 has no
  // certificates or the signer certificate is self-signed.
  public ArrayList<X509Certificate> getCertificateChain(PKCS7 pkcs7) throws IOException {
    X509Certificate certificate = pkcs7.getCertificate(this.certificateSerialNumber, this.issuerName);
    if (certificate == null)
      return null; 
    ArrayList<X509Certificate> chain = new ArrayList<>();
    chain.add(certificate);
    X509Certificate[] certificates = pkcs7.getCertificates();
    if (certificates == null || certificate.getSubjectDN().equals(certificate.getIssuerDN()))
      return chain; 
    Principal issuer = certificate.getIssuerDN();
    // certificates already placed in the chain are swapped to the front so they are not searched again
    int start = 0;
    boolean found;
    // Each pass either ends the loop or raises start by one (or to the array length), so there are
    // at most length + 1 passes. Example: the signer is issued by I1 and the array is [X, B(I1 by
    // I2), R(I2 self-signed)]. B matches at index 1 and is swapped to the front, giving start 1; R
    // then matches and is self-signed, giving start 3; the next pass finds nothing, so the chain
    // is [signer, B, R].
    do {
      found = false;
      for (int i = start; i < certificates.length; i++) {
        if (issuer.equals(certificates[i].getSubjectDN())) {
          chain.add(certificates[i]);
          if (certificates[i].getSubjectDN().equals(certificates[i].getIssuerDN())) {
            start = certificates.length;
          } else {
            issuer = certificates[i].getIssuerDN();
            X509Certificate swapped = certificates[start];
            certificates[start] = certificates[i];
            certificates[i] = swapped;
            start++;
          } 
          found = true;
          break;
        } 
      } 
    } while (found);
    return chain;
  }

  // Computes a GOST34311 digest of the whole stream, using an S-box taken from the key parameters
  // of a DSTU4145 key that has a ParametersWithSBox, or from the digest parameter set of an
  // ECGostR3410 key. Any other key uses the default digest. It reads until end of stream and does
  // not close the stream.
  public byte[] getGOSTDigestByPublicKey(PublicKey publicKey, InputStream stream) throws InvalidKeyException, IOException {
    byte[] sBox = null;
    GostR3411ParamSetParameters paramSetParameters = null;
    if (publicKey instanceof DSTU4145PublicKey) {
      DSTU4145PublicKey dstuPublicKey = (DSTU4145PublicKey)publicKey;
      AlgorithmParameterSpec parameterSpec = dstuPublicKey.getParameterSpec();
      if (parameterSpec instanceof ParametersWithSBox) {
        ParametersWithSBox parametersWithSBox = (ParametersWithSBox)parameterSpec;
        parametersWithSBox.getSBox();
        sBox = parametersWithSBox.getSBox();
      } 
    } else if (publicKey instanceof ECGostR3410PublicKey) {
      ECGostR3410ParameterSpec parameterSpec = ((ECGostR3410PublicKey)publicKey).getParams();
      if (parameterSpec instanceof ECGostR3410ParameterSpec) {
        // The S-box comes from the HUZ of the parameter set named by the key's digest parameter
        // set.
        paramSetParameters = new GostR3411ParamSetParameters(parameterSpec.getDigestParamSet());
        sBox = paramSetParameters.getHUZ();
      } 
    } 
    GOST34311Digest digest = null;
    // sBox is non-null only for a DSTU4145PublicKey with a ParametersWithSBox or an ECGostR3410PublicKey;
    // every other key uses the default GOST34311Digest.
    if (sBox == null) {
      digest = new GOST34311Digest();
    } else {
      digest = new GOST34311Digest(sBox);
    } 
    // Buffer size follows available(); when that reports zero, 4096 bytes are used. An empty
    // stream reaches -1 at once and yields the digest of empty input.
    int length = stream.available();
    if (length < 1)
      length = 4096; 
    byte[] buffer = new byte[length];
    while ((length = stream.read(buffer)) != -1)
      digest.update(buffer, 0, length); 
    return digest.digest();
  }

  // Stores externalCert as the fallback signer certificate before verifying the byte content; the
  // value stays on the instance.
  SignerInfo verify(PKCS7 pkcs7, byte[] data, X509Certificate externalCert) throws NoSuchAlgorithmException, SignatureException, IOException, InvalidKeyException {
    this.externalCert = externalCert;
    return verify(pkcs7, data);
  }

  // A certificate with no keyUsage extension (getKeyUsage returns null) passes. One whose
  // extension exists but lacks the digital_signature bit causes a SignatureException.
  private static void checkDigitalSignatureUsage(X509Certificate certificate) throws SignatureException, IOException {
    boolean[] keyUsage = certificate.getKeyUsage();
    if (keyUsage != null) {
      KeyUsageExtension keyUsageExtension = null;
      try {
        keyUsageExtension = new KeyUsageExtension(keyUsage);
      } catch (IOException iOException) {
        throw new SignatureException("Failed to parse keyUsage extension");
      } 
      boolean digitalSignature = keyUsageExtension.get("digital_signature").booleanValue();
      if (!digitalSignature)
        throw new SignatureException("Key usage restricted: cannot be used for digital signatures"); 
    } 
  }

  // Returns null when no certificate is found, the contentType does not match, or the signature
  // fails. It throws when detached data are absent, the messageDigest is missing, a certificate
  // hash or the content digest differs, or the key usage lacks digitalSignature.
  SignerInfo verify(PKCS7 pkcs7, byte[] data) throws NoSuchAlgorithmException, SignatureException, IOException, InvalidKeyException {
    // The argument data, or the embedded content if data is null, is what the messageDigest
    // attribute is checked against, or what is signed directly when there are no attributes.
    ContentInfo contentInfo = pkcs7.getContentInfo();
    if (data == null)
      data = contentInfo.getContentBytes(); 
    // "SHA" is normalized to "SHA1" so the 32-byte GOST check and the MessageDigest lookup below
    // see one name.
    String digestName = getDigestAlgorithmId().getName();
    if (digestName.equalsIgnoreCase("SHA"))
      digestName = "SHA1"; 
    X509Certificate certificate = getCertificate(pkcs7);
    if (certificate == null) {
      if (this.externalCert == null)
        return null; 
      certificate = this.externalCert;
    } 
    PublicKey publicKey = certificate.getPublicKey();
    byte[] signedBytes = null;
    if (this.authenticatedAttributes == null) {
      if (data == null)
        throw new SignatureException("Error verifying signature: Detached data were not provided."); 
      signedBytes = data;
    } else {
      ObjectIdentifier contentType = (ObjectIdentifier)this.authenticatedAttributes.getAttributeValue(PKCS9Attribute.CONTENT_TYPE_OID);
      if (contentType == null || !contentType.equals(contentInfo.getContentType()))
        return null; 
      byte[] messageDigest = null;
      try {
        messageDigest = (byte[])this.authenticatedAttributes.getAttributeValue(PKCS9Attribute.MESSAGE_DIGEST_OID);
      } catch (IOException iOException) {
        throw new SignatureException("Error verifying signature: " + iOException.getMessage());
      } 
      if (messageDigest == null)
        throw new SignatureException("Error verifying signature: hash value not present."); 
      SigningCertificate signingCertificate = null;
      try {
        signingCertificate = null;
        try {
          signingCertificate = (SigningCertificate)this.authenticatedAttributes.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATE_OID);
        } catch (Exception exception) {}
        if (signingCertificate != null) {
          // A present SigningCertificate attribute must carry the SHA-1 hash of the DER-encoded
          // certificate. If reading the attribute fails, it counts as absent, but a failed hash
          // lookup or a mismatch throws.
          MessageDigest certDigest = MessageDigest.getInstance("SHA1", "AMB");
          byte[] certHash = certDigest.digest(certificate.getEncoded());
          byte[] expectedHash = signingCertificate.getESSCertID().getCertHash();
          if (!ByteUtils.equals(expectedHash, certHash))
            throw new SignatureException("IO error verifying signature: Certificate hash not equals certHash in SigningCertificate PKCS#7 Attribute"); 
        } 
      } catch (Exception exception) {
        throw new SignatureException("IO error verifying signature: " + exception.getMessage());
      } 
      SigningCertificateV2 signingCertificateV2 = null;
      try {
        signingCertificateV2 = null;
        try {
          // SigningCertificateV2 names its own hash algorithm, looked up by OID string; its
          // certHash must equal that digest of the encoded certificate.
          signingCertificateV2 = (SigningCertificateV2)this.authenticatedAttributes.getAttributeValue(ObjectIdentifier.of(com.ixvolix.asn1.pkcs9.PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.toString()));
        } catch (Exception exception) {}
        if (signingCertificateV2 != null) {
          ESSCertIDv2 essCertIDv2 = signingCertificateV2.getESSCertIDv2();
          MessageDigest certDigest = MessageDigest.getInstance(essCertIDv2.getHashAlgorithm().getAlgorithmOID().toString(), "AMB");
          byte[] certHash = certDigest.digest(certificate.getEncoded());
          byte[] expectedHash = essCertIDv2.getCertHash();
          if (!ByteUtils.equals(expectedHash, certHash))
            throw new SignatureException("IO error verifying signature: Certificate hash not equals certHash in SigningCertificate PKCS#7 Attribute"); 
        } 
      } catch (Exception exception) {
        throw new SignatureException("IO error verifying signature: " + exception.getMessage());
      } 
      byte[] computedDigest = null;
      // A SHA-1 value is 20 bytes, so a 32-byte messageDigest under a SHA1 label is taken as
      // GOST34311. Example: digest name "SHA" becomes "SHA1", and a 32-byte attribute then sends
      // the data to getGOSTDigestByPublicKey and changes the name used to build the signature
      // algorithm.
      if ((digestName.equalsIgnoreCase("SHA") || digestName.equalsIgnoreCase("SHA1")) && messageDigest.length == 32) {
        digestName = "GOST34311";
        computedDigest = getGOSTDigestByPublicKey(publicKey, new ByteArrayInputStream(data));
      } else if (digestName.equalsIgnoreCase("GOST34311") || digestName.equalsIgnoreCase("1.2.804.2.1.1.1.1.2.1")) {
        digestName = "GOST34311";
        computedDigest = getGOSTDigestByPublicKey(publicKey, new ByteArrayInputStream(data));
      } else if (digestName.equalsIgnoreCase("1.2.643.2.2.9")) {
        computedDigest = getGOSTDigestByPublicKey(publicKey, new ByteArrayInputStream(data));
      } else {
        // Any other digest name is resolved through the default JCA providers.
        MessageDigest dataDigest = MessageDigest.getInstance(digestName);
        computedDigest = dataDigest.digest(data);
      } 
      if (computedDigest == null || !ByteUtils.equals(messageDigest, computedDigest))
        throw new SignatureException("Error verifying signature: Hash value of data not equals."); 
      // Once the content digest matches, the signature is checked over the DER encoding of the
      // authenticated attributes, not over the content.
      signedBytes = this.authenticatedAttributes.getDerEncoding();
    } 
    checkDigitalSignatureUsage(certificate);
    // Reduces the encryption algorithm name to its signature part: the text before any "/" is kept
    // first, then only the text after "with". Example: "SHA256withRSA/PKCS1" becomes
    // "SHA256withRSA" and then "RSA".
    String encryptionName = getDigestEncryptionAlgorithmId().getName();
    int index = 0;
    if ((index = encryptionName.indexOf("/")) > 0)
      encryptionName = encryptionName.substring(0, index); 
    if ((index = encryptionName.indexOf("with")) > 0)
      encryptionName = encryptionName.substring(index + 4, encryptionName.length()); 
    String signatureName = null;
    // The signature name is the digest name, mapped through JCA.getName when that returns
    // non-null, plus "with" plus the encryption name. An encryption name containing the OID prefix
    // below is used alone.
    String jcaName = JCA.getName(digestName);
    if (jcaName == null)
      jcaName = digestName; 
    signatureName = jcaName + "with" + encryptionName;
    if (encryptionName.indexOf("1.2.804.2.1.1.1.1.3.") != -1) {
      signatureName = encryptionName;
    } 
    Signature signature = null;
    try {
      // Uses the provider named here; a lookup failure becomes a SignatureException, whereas a
      // verify mismatch returns null.
      signature = Signature.getInstance(signatureName, "AMB");
    } catch (Exception exception) {
      throw new SignatureException("PKCS7 verify: " + exception.toString());
    } 
    signature.initVerify(publicKey);
    signature.update(signedBytes);
    if (signature.verify(this.encryptedDigest))
      return this; 
    return null;
  }

  // Does the same checks as the byte[] variant but reads the content from a stream. It reads the
  // content through one BufferedInputStream that is rewound after the digest, and when there are
  // no authenticated attributes the same stream supplies the signed bytes.
  SignerInfo verify(PKCS7 pkcs7, InputStream stream) throws NoSuchAlgorithmException, SignatureException, IOException, InvalidKeyException {
    ContentInfo contentInfo = pkcs7.getContentInfo();
    if (stream == null) {
      stream = new ByteArrayInputStream(contentInfo.getContentBytes());
    } 
    BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
    // the content is read once for the digest and then rewound
    bufferedInputStream.mark(Integer.MAX_VALUE);
    String digestName = getDigestAlgorithmId().getName();
    if (digestName.equalsIgnoreCase("SHA"))
      digestName = "SHA1"; 
    X509Certificate certificate = getCertificate(pkcs7);
    if (certificate == null) {
      if (this.externalCert == null)
        return null; 
      certificate = this.externalCert;
    } 
    PublicKey publicKey = certificate.getPublicKey();
    InputStream signedStream = null;
    if (this.authenticatedAttributes == null) {
      signedStream = bufferedInputStream;
    } else {
      ObjectIdentifier contentType = (ObjectIdentifier)this.authenticatedAttributes.getAttributeValue(PKCS9Attribute.CONTENT_TYPE_OID);
      if (contentType == null || !contentType.equals(contentInfo.getContentType()))
        return null; 
      byte[] messageDigest = null;
      try {
        messageDigest = (byte[])this.authenticatedAttributes.getAttributeValue(PKCS9Attribute.MESSAGE_DIGEST_OID);
      } catch (IOException iOException) {
        throw new SignatureException("IO error verifying signature: " + iOException.getMessage());
      } 
      if (messageDigest == null)
        throw new SignatureException("Error verifying signature: hash value not present."); 
      SigningCertificate signingCertificate = null;
      try {
        signingCertificate = null;
        try {
          signingCertificate = (SigningCertificate)this.authenticatedAttributes.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATE_OID);
        } catch (Exception exception) {}
        if (signingCertificate != null) {
          MessageDigest certDigest = MessageDigest.getInstance("SHA1", "AMB");
          byte[] certHash = certDigest.digest(certificate.getEncoded());
          byte[] expectedHash = signingCertificate.getESSCertID().getCertHash();
          if (!ByteUtils.equals(expectedHash, certHash))
            throw new SignatureException("IO error verifying signature: Certificate hash not equals certHash in SigningCertificate PKCS#7 Attribute"); 
        } 
      } catch (Exception exception) {
        throw new SignatureException("IO error verifying signature: " + exception.getMessage());
      } 
      SigningCertificateV2 signingCertificateV2 = null;
      try {
        signingCertificateV2 = null;
        try {
          signingCertificateV2 = (SigningCertificateV2)this.authenticatedAttributes.getAttributeValue(ObjectIdentifier.of(com.ixvolix.asn1.pkcs9.PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.toString()));
        } catch (Exception exception) {}
        if (signingCertificateV2 != null) {
          ESSCertIDv2 essCertIDv2 = signingCertificateV2.getESSCertIDv2();
          MessageDigest certDigest = MessageDigest.getInstance(essCertIDv2.getHashAlgorithm().getAlgorithmOID().toString(), "AMB");
          byte[] certHash = certDigest.digest(certificate.getEncoded());
          byte[] expectedHash = essCertIDv2.getCertHash();
          if (!ByteUtils.equals(expectedHash, certHash))
            throw new SignatureException("IO error verifying signature: Certificate hash not equals certHash in SigningCertificate PKCS#7 Attribute"); 
        } 
      } catch (Exception exception) {
        throw new SignatureException("IO error verifying signature: " + exception.getMessage());
      } 
      byte[] computedDigest = null;
      if ((digestName.equalsIgnoreCase("SHA") || digestName.equalsIgnoreCase("SHA1")) && messageDigest.length == 32) {
        digestName = "GOST34311";
        computedDigest = getGOSTDigestByPublicKey(publicKey, bufferedInputStream);
      } else if (digestName.equalsIgnoreCase("GOST34311") || digestName.equalsIgnoreCase("1.2.804.2.1.1.1.1.2.1")) {
        digestName = "GOST34311";
        computedDigest = getGOSTDigestByPublicKey(publicKey, bufferedInputStream);
      } else if (digestName.equalsIgnoreCase("1.2.643.2.2.9")) {
        computedDigest = getGOSTDigestByPublicKey(publicKey, bufferedInputStream);
      } else {
        MessageDigest dataDigest = MessageDigest.getInstance(digestName);
        // Rewinds to the mark before hashing; the GOST branches read from the current position,
        // which is still the mark at this point.
        bufferedInputStream.reset();
        int length = bufferedInputStream.available();
        if (length < 1)
          length = 4096; 
        byte[] buffer = new byte[length];
        while ((length = bufferedInputStream.read(buffer)) != -1)
          dataDigest.update(buffer, 0, length); 
        computedDigest = dataDigest.digest();
      } 
      // The digest read the stream to its end, so this rewind is needed if the stream is used
      // again.
      bufferedInputStream.reset(); 
      if (computedDigest == null || !ByteUtils.equals(messageDigest, computedDigest))
        throw new SignatureException("Error verifying signature: Hash value of date not equals."); 
      // With attributes, the signed bytes are their DER encoding, served from a new stream.
      signedStream = new ByteArrayInputStream(this.authenticatedAttributes.getDerEncoding());
    } 
    if (certificate.hasUnsupportedCriticalExtension()) {}
    checkDigitalSignatureUsage(certificate);
    // Collects all signed bytes into memory because each Signature below takes them as one array.
    int length = signedStream.available();
    if (length < 1)
      length = 4096; 
    byte[] buffer = new byte[length];
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    while ((length = signedStream.read(buffer)) != -1)
      byteArrayOutputStream.write(buffer, 0, length); 
    byteArrayOutputStream.close();
    String encryptionName = null;
    String sigAlgName = certificate.getSigAlgName();
    encryptionName = getDigestEncryptionAlgorithmId().getName();
    // An RSA encryption algorithm with a certificate whose signature algorithm name holds a DSTU,
    // GOST34310 or the given OID marker is checked as raw RSA (NONEwithRSA from the default
    // providers) over the default GOST34311 digest of the signed bytes. The chosen digest name
    // plays no part here.
    if (encryptionName.indexOf("RSA") != -1 && (sigAlgName.indexOf("DSTU") != -1 || sigAlgName.indexOf("1.2.804.2.1.1.1.1.3") != -1 || sigAlgName.indexOf("GOST34310") != -1)) {
      byte[] gostDigest = (new GOST34311Digest()).digest(byteArrayOutputStream.toByteArray());
      Signature signature = Signature.getInstance("NONEwithRSA");
      signature.initVerify(certificate.getPublicKey());
      signature.update(gostDigest);
      if (signature.verify(this.encryptedDigest))
        return this; 
    } else {
      int index = 0;
      if ((index = encryptionName.indexOf("/")) > 0)
        encryptionName = encryptionName.substring(0, index); 
      if ((index = encryptionName.indexOf("with")) > 0)
        encryptionName = encryptionName.substring(index + 4, encryptionName.length()); 
      // As in the byte[] variant, the digest name goes through the JCA.getName mapping, and an
      // encryption OID under this prefix names the signature alone.
      String jcaName = JCA.getName(digestName);
      String signatureName = (jcaName == null ? digestName : jcaName) + "with" + encryptionName;
      if (encryptionName.indexOf("1.2.804.2.1.1.1.1.3.") != -1)
        signatureName = encryptionName;
      Signature signature = null;
      try {
        signature = Signature.getInstance(signatureName, "AMB");
      } catch (Exception exception) {
        throw new SignatureException(exception.toString());
      } 
      signature.initVerify(publicKey);
      signature.update(byteArrayOutputStream.toByteArray());
      if (signature.verify(this.encryptedDigest))
        return this; 
    } 
    return null;
  }

  // Verifies against the content embedded in the PKCS7; with no embedded content and no
  // authenticated attributes, this throws as detached data.
  SignerInfo verify(PKCS7 pkcs7) throws NoSuchAlgorithmException, SignatureException, IOException, InvalidKeyException {
    return verify(pkcs7, (byte[])null);
  }

  public BigInteger getVersion() {
    return this.version;
  }

  public X500Name getIssuerName() {
    return this.issuerName;
  }

  public BigInteger getCertificateSerialNumber() {
    return this.certificateSerialNumber;
  }

  public AlgorithmId getDigestAlgorithmId() {
    return this.digestAlgorithmId;
  }

  public PKCS9Attributes getAuthenticatedAttributes() {
    return this.authenticatedAttributes;
  }

  public AlgorithmId getDigestEncryptionAlgorithmId() {
    return this.digestEncryptionAlgorithmId;
  }

  public byte[] getEncryptedDigest() {
    return this.encryptedDigest;
  }

  public PKCS9Attributes getUnauthenticatedAttributes() {
    return this.unauthenticatedAttributes;
  }

  @Override
  public String toString() {
    HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
    String str = "";
    str = str + "Signer Info for (issuer): " + this.issuerName + "\n";
    str = str + "\tversion: " + Debug.toHexString(this.version) + "\n";
    str = str + "\tcertificateSerialNumber: " + Debug.toHexString(this.certificateSerialNumber) + "\n";
    str = str + "\tdigestAlgorithmId: " + this.digestAlgorithmId + "\n";
    if (this.authenticatedAttributes != null) {
      str = str + "\tauthenticatedAttributes: " + this.authenticatedAttributes + "\n";
    } else {
      str = str + "\tauthenticatedAttributes: NOT present\n";
    } 
    str = str + "\tdigestEncryptionAlgorithmId: " + this.digestEncryptionAlgorithmId + "\n";
    str = str + "\tencryptedDigest: \n" + hexDumpEncoder.encodeBuffer(this.encryptedDigest) + "\n";
    if (this.unauthenticatedAttributes != null)
      str = str + "\tunauthenticatedAttributes: " + this.unauthenticatedAttributes + "\n"; 
    return str;
  }

  // Sets the version from an int by passing its decimal string to BigInteger, so negative values
  // are kept as they are.
  public void setVersion(int version) {
    String str = "" + version;
    this.version = new BigInteger(str);
  }

  // Returns the full DER SignerInfo SEQUENCE, the same bytes derEncode writes.
  public byte[] getEncoded() throws IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    derEncode(byteArrayOutputStream);
    byteArrayOutputStream.close();
    return byteArrayOutputStream.toByteArray();
  }
}
