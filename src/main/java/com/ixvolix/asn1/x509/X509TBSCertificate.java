/*
 * Declares the TBSCertificate components in their DER order so that a DER decoder can fill them.
 * The fields hold the component objects added to the sequence, so after decoding they give access
 * to the decoded parts. toString reads the fields back and treats an optional component whose
 * isOptional() is still true as absent.
 */
package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x501.Name;

/**
 * X.509 TBSCertificate (RFC 5280), as a template to decode into:
 *
 * <pre>
 * TBSCertificate ::= SEQUENCE {
 *      version         [0] EXPLICIT Version DEFAULT v1,
 *      serialNumber         CertificateSerialNumber,
 *      signature            AlgorithmIdentifier,
 *      issuer               Name,
 *      validity             Validity,
 *      subject              Name,
 *      subjectPublicKeyInfo SubjectPublicKeyInfo,
 *      issuerUniqueID  [1] IMPLICIT UniqueIdentifier OPTIONAL,
 *      subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
 *      extensions      [3] EXPLICIT Extensions OPTIONAL }
 * </pre>
 *
 * The validity is kept as its encoding.
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class X509TBSCertificate extends ASN1Sequence
{
	// An explicit, optional [0] wrapper; toString reads isOptional() as the DEFAULT v1 case.
	private ASN1TaggedType version_;
	private ASN1Integer serialNumber_;
	private AlgorithmIdentifier signature_;
	private Name issuer_;
	// Kept opaque, so the validity times are not parsed, only carried as their encoding.
	private ASN1Opaque validity_;
	private Name subject_;
	private SubjectPublicKeyInfo subjectPublicKeyInfo_;
	// Inner SEQUENCE OF, read by toString only when extensionsTag_ shows the [3] tag was present.
	private ASN1SequenceOf extensions_;
	private ASN1TaggedType extensionsTag_;

	public X509TBSCertificate()
	{
		// Room for all ten components, including the two unique identifiers that get no field.
		super(10);
		version_ = new ASN1TaggedType(0, new ASN1Integer(), true, true);
		add(version_);
		serialNumber_ = new ASN1Integer();
		add(serialNumber_);
		signature_ = new AlgorithmIdentifier();
		add(signature_);
		issuer_ = new Name();
		add(issuer_);
		validity_ = new ASN1Opaque();
		add(validity_);
		subject_ = new Name();
		add(subject_);
		subjectPublicKeyInfo_ = new SubjectPublicKeyInfo();
		add(subjectPublicKeyInfo_);
		// Implicit optional BIT STRINGs for the unique identifiers; they are consumed when
		// present, but nothing here keeps a reference to read them.
		add(new ASN1TaggedType(1, new ASN1BitString(), false, true));
		add(new ASN1TaggedType(2, new ASN1BitString(), false, true));
		// Each element decodes as a plain X509Extension, so toString prints its OID, criticality
		// and hex value.
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		extensionsTag_ = new ASN1TaggedType(3, extensions_, true, true);
		add(extensionsTag_);
	}

	public String toString()
	{
		// Version numbers count from zero, so an encoded INTEGER 2 prints as "v3".
		String ret = "\nX509TBSCertificate [\n"
				+ "  version: " + (version_.isOptional() ? "v1" : "v" + (((ASN1Integer) version_.getInnerType()).getBigInteger().intValue() + 1)) + "\n"
				+ "  serialNumber: " + serialNumber_.getBigInteger() + "\n"
				+ "  signature: " + signature_ + "\n"
				+ "  issuer: " + issuer_ + "\n"
				+ "  validity: " + validity_ + "\n"
				+ "  subject: " + subject_ + "\n"
				+ "  subjectPublicKeyInfo: " + subjectPublicKeyInfo_.getAlgorithmIdentifier() + "\n";
		if (!extensionsTag_.isOptional())
			for (Object extension : extensions_)
				ret += "  extension: " + extension + "\n";
		return ret + "]";
	}
}
