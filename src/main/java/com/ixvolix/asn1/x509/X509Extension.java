package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.util.Hex;

/**
 * X.509 Extension (RFC 5280):
 *
 * <pre>
 * Extension ::= SEQUENCE {
 *      extnID      OBJECT IDENTIFIER,
 *      critical    BOOLEAN DEFAULT FALSE,
 *      extnValue   OCTET STRING }
 * </pre>
 *
 * The extnValue holds the DER encoding of the value; a non-critical extension leaves the
 * BOOLEAN out, as DER asks.
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class X509Extension extends ASN1Sequence
{
	public static final ASN1ObjectIdentifier id_ce_SubjectAlternativeName = new ASN1ObjectIdentifier("2.5.29.17");
	public static final ASN1ObjectIdentifier id_ce_invalidityDate = new ASN1ObjectIdentifier("2.5.29.24");
	public static final ASN1ObjectIdentifier id_ce_certificateIssuer = new ASN1ObjectIdentifier("2.5.29.29");
	public static final ASN1ObjectIdentifier id_pe_subjectInfoAccess = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.11");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_basic = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_nonce = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_crl = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.3");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_response = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.4");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_nocheck = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_archive_cutoff = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.6");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_service_locator = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.7");

	private ASN1ObjectIdentifier extnID_;
	private ASN1Boolean critical_;
	private ASN1OctetString extnValue_;

	/**
	 * An empty extension to decode into or to fill with the setters.
	 */
	public X509Extension()
	{
		super(3);
		extnID_ = new ASN1ObjectIdentifier();
		add(extnID_);
		critical_ = new ASN1Boolean(false);
		critical_.setOptional(true);
		add(critical_);
		extnValue_ = new ASN1OctetString();
		add(extnValue_);
	}

	/**
	 * @param value the value whose DER encoding becomes the extnValue (an OCTET STRING that is
	 *        not explicit gives its content octets as they are)
	 */
	public X509Extension(ASN1ObjectIdentifier oid, boolean critical, ASN1Type value)
	{
		this();
		setOID(oid);
		setCritical(critical);
		setValue(value);
	}

	public void setOID(ASN1ObjectIdentifier oid)
	{
		extnID_ = oid;
		set(0, extnID_);
	}

	public ASN1ObjectIdentifier getOID()
	{
		return extnID_;
	}

	public void setCritical(boolean critical)
	{
		critical_ = new ASN1Boolean(critical);
		critical_.setOptional(!critical);
		set(1, critical_);
	}

	public boolean isCritical()
	{
		return !critical_.isOptional() && Boolean.TRUE.equals(critical_.getValue());
	}

	/**
	 * Sets the extnValue to the DER encoding of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded
	 */
	public void setValue(ASN1Type value)
	{
		extnValue_.setByteArray(ASN1Tools.derEncode(value));
	}

	/**
	 * Returns the content of the extnValue OCTET STRING: the DER encoding of the value.
	 */
	protected byte[] getExtnValue()
	{
		return extnValue_.getByteArray();
	}

	/**
	 * Renders an extension of a known type: its name, OID, criticality and decoded value.
	 */
	protected String toString(String name, Object value)
	{
		return "\n" + name + " [" + extnID_.getOID() + "] {" + (isCritical() ? " (CRITICAL)" : " (NOT CRITICAL)")
				+ "\n  " + value + "\n}";
	}

	public String toString()
	{
		return "X509Extension [" + extnID_.getOID() + (isCritical() ? " (CRITICAL)" : " (NOT CRITICAL)")
				+ " value: " + (getExtnValue() == null ? "null" : Hex.encodeWithSpace(getExtnValue())) + "]";
	}
}
