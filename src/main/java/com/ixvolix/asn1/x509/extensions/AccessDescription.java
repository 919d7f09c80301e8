package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.x509.GeneralName;

/**
 * AccessDescription of the authority and subject information access extensions (RFC 5280):
 *
 * <pre>
 * AccessDescription  ::=  SEQUENCE {
 *      accessMethod          OBJECT IDENTIFIER,
 *      accessLocation        GeneralName  }
 *
 * id-ad-caRepository OBJECT IDENTIFIER ::= { id-ad 5 }
 * </pre>
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class AccessDescription extends ASN1Sequence
{
	public static final ASN1ObjectIdentifier id_ad_caRepository = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.5");

	private ASN1ObjectIdentifier accessMethod_;
	private GeneralName accessLocation_;

	/**
	 * An empty description to decode into.
	 */
	public AccessDescription()
	{
		this(new ASN1ObjectIdentifier(), new GeneralName());
	}

	public AccessDescription(ASN1ObjectIdentifier accessMethod, GeneralName accessLocation)
	{
		super(2);
		accessMethod_ = accessMethod;
		add(accessMethod_);
		accessLocation_ = accessLocation;
		add(accessLocation_);
	}

	public String toString()
	{
		return "AccessDescription [" + accessMethod_.getOID() + " " + accessLocation_ + "]";
	}
}
