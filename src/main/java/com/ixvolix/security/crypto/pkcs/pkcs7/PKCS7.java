package com.ixvolix.security.crypto.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.X500Name;

/**
 * A CMS signed message (RFC 5652: ContentInfo of type id-signedData):
 *
 * <pre>
 * SignedData ::= SEQUENCE {
 *      version CMSVersion,
 *      digestAlgorithms DigestAlgorithmIdentifiers,
 *      encapContentInfo EncapsulatedContentInfo,
 *      certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *      crls [1] IMPLICIT RevocationInfoChoices OPTIONAL,
 *      signerInfos SignerInfos }
 * </pre>
 *
 * Its signers are checked by {@link #verify(byte[])}. CRLs are skipped.
 */
public class PKCS7 {
  private static final String SIGNED_DATA_OID = "1.2.840.113549.1.7.2";

  private final ContentInfo contentInfo;

  private final X509Certificate[] certificates;

  private final SignerInfo[] signerInfos;

  // Parses a DER (definite length) signed message.
  public PKCS7(byte[] bytes) throws IOException {
    DerInputStream outer = new DerValue(bytes).toDerInputStream();
    ObjectIdentifier type = outer.getOID();
    if (!type.equals(ObjectIdentifier.of(SIGNED_DATA_OID)))
      throw new IOException("Not a signed message: " + type);
    DerValue explicit = outer.getDerValue();
    if (!explicit.isContextSpecific((byte)0))
      throw new IOException("content must be [0] EXPLICIT");
    DerInputStream signedData = explicit.data.getDerValue().toDerInputStream();
    signedData.getBigInteger();
    signedData.getSet(1);
    this.contentInfo = new ContentInfo(signedData);
    ArrayList<X509Certificate> certs = new ArrayList<>();
    if (signedData.available() > 0 && signedData.peekByte() == (byte)0xA0) {
      DerValue[] values = signedData.getSet(1, true);
      try {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // only the certificate choice is read; other certificate formats are skipped
        for (int i = 0; i < values.length; i++) {
          if (values[i].tag == DerValue.tag_Sequence)
            certs.add((X509Certificate)factory.generateCertificate(new ByteArrayInputStream(values[i].toByteArray())));
        }
      } catch (GeneralSecurityException e) {
        throw new IOException("Bad certificate: " + e.getMessage(), e);
      }
    }
    this.certificates = certs.toArray(new X509Certificate[0]);
    if (signedData.available() > 0 && signedData.peekByte() == (byte)0xA1)
      signedData.getSet(1, true);
    DerValue[] values = signedData.getSet(1);
    this.signerInfos = new SignerInfo[values.length];
    for (int i = 0; i < values.length; i++) {
      try {
        this.signerInfos[i] = new SignerInfo(new DerInputStream(values[i].toByteArray()));
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException("Bad SignerInfo: " + e.getMessage(), e);
      }
    }
    if (signedData.available() > 0)
      throw new IOException("Unexpected data in SignedData");
  }

  public ContentInfo getContentInfo() {
    return this.contentInfo;
  }

  // Returns a copy; an empty array when the message carries no certificates.
  public X509Certificate[] getCertificates() {
    return this.certificates.clone();
  }

  // Returns the certificate with this issuer and serial number, null when none is carried.
  public X509Certificate getCertificate(BigInteger serial, X500Name issuer) {
    for (int i = 0; i < this.certificates.length; i++) {
      X509Certificate cert = this.certificates[i];
      if (cert.getSerialNumber().equals(serial) && issuer.asX500Principal().equals(cert.getIssuerX500Principal()))
        return cert;
    }
    return null;
  }

  /**
   * Verifies every signer over the content: data for a detached signature, null for the
   * content the message carries. Returns the signers whose signature holds, null when none does.
   * A signer whose checks fail on a broken attribute (messageDigest, certificate hash) throws.
   */
  public SignerInfo[] verify(byte[] data) throws GeneralSecurityException, IOException {
    return verify(data, null);
  }

  /**
   * As {@link #verify(byte[])}; cert, when not null, serves a signer whose certificate the message
   * does not carry.
   */
  public SignerInfo[] verify(byte[] data, X509Certificate cert) throws GeneralSecurityException, IOException {
    ArrayList<SignerInfo> verified = new ArrayList<>();
    for (int i = 0; i < this.signerInfos.length; i++) {
      SignerInfo signer = this.signerInfos[i].verify(this, data, cert);
      if (signer != null)
        verified.add(signer);
    }
    return verified.isEmpty() ? null : verified.toArray(new SignerInfo[0]);
  }
}
