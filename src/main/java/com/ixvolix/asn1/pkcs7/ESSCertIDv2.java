package com.ixvolix.asn1.pkcs7;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.extensions.GeneralNames;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

/**
 * ESSCertIDv2 (RFC 5035):
 *
 * <pre>
 * ESSCertIDv2 ::= SEQUENCE {
 *      hashAlgorithm   AlgorithmIdentifier DEFAULT {algorithm id-sha256},
 *      certHash        Hash,
 *      issuerSerial    IssuerSerial OPTIONAL }
 *
 * IssuerSerial ::= SEQUENCE {
 *      issuer          GeneralNames,
 *      serialNumber    CertificateSerialNumber }
 * </pre>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class ESSCertIDv2 extends ASN1Sequence
{
	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	private AlgorithmIdentifier hashAlgorithm_;
	private ASN1OctetString certHash_;

	/**
	 * An empty value to decode into.
	 */
	public ESSCertIDv2()
	{
		super(3);
		hashAlgorithm_ = new AlgorithmIdentifier();
		hashAlgorithm_.setOptional(true);
		add(hashAlgorithm_);
		certHash_ = new ASN1OctetString();
		add(certHash_);
		ASN1Sequence issuerSerial = new ASN1Sequence(2);
		issuerSerial.add(new GeneralNames());
		issuerSerial.add(new ASN1Integer());
		issuerSerial.setOptional(true);
		add(issuerSerial);
	}

	/**
	 * Decodes a DER ESSCertIDv2.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public ESSCertIDv2(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	/**
	 * Identifies the certificate by its hash and its issuer and serial number.
	 * @param hashAlgorithm the name or OID of the hash ("AMB" MessageDigest); SHA-256, the
	 *        default, is left out of the encoding
	 */
	public ESSCertIDv2(X509Certificate cert, String hashAlgorithm) throws GeneralSecurityException
	{
		super(3);
		String oid = JCA.getOID(hashAlgorithm);
		if (oid == null)
			throw new NoSuchAlgorithmException("Unknown hash algorithm: " + hashAlgorithm);
		hashAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), (ASN1Type) null);
		hashAlgorithm_.setOptional(oid.equals(SHA256));
		add(hashAlgorithm_);
		certHash_ = new ASN1OctetString(MessageDigest.getInstance(oid, "AMB").digest(cert.getEncoded()));
		add(certHash_);
		Name issuer = new Name();
		ASN1Tools.derDecode(cert.getIssuerX500Principal().getEncoded(), issuer);
		GeneralName gn = new GeneralName();
		gn.setDirectoryName(issuer);
		GeneralNames names = new GeneralNames();
		names.add(gn);
		ASN1Sequence issuerSerial = new ASN1Sequence(2);
		issuerSerial.add(names);
		issuerSerial.add(new ASN1Integer(cert.getSerialNumber()));
		add(issuerSerial);
	}

	/**
	 * Returns the hash algorithm, id-sha256 when the field is absent.
	 */
	public AlgorithmIdentifier getHashAlgorithm()
	{
		if (hashAlgorithm_.isOptional())
			return new AlgorithmIdentifier(new ASN1ObjectIdentifier(SHA256), (ASN1Type) null);
		return hashAlgorithm_;
	}

	public byte[] getCertHash()
	{
		return certHash_.getByteArray();
	}
}
