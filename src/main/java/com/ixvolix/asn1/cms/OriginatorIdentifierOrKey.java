package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Type;

/**
 * CMS OriginatorIdentifierOrKey (RFC 5652):
 *
 * <pre>
 * OriginatorIdentifierOrKey ::= CHOICE {
 *      issuerAndSerialNumber IssuerAndSerialNumber,
 *      subjectKeyIdentifier [0] IMPLICIT SubjectKeyIdentifier,
 *      originatorKey [1] IMPLICIT OriginatorPublicKey }
 * </pre>
 */
public class OriginatorIdentifierOrKey extends ASN1Choice
{
	/**
	 * An empty value to decode into.
	 */
	public OriginatorIdentifierOrKey()
	{
		super(3);
		addType(new IssuerAndSerialNumber());
		addType(new ASN1TaggedType(0, new ASN1OctetString(), false));
		addType(new ASN1TaggedType(1, new OriginatorPublicKey(), false));
	}

	public OriginatorIdentifierOrKey(OriginatorPublicKey originatorKey)
	{
		setInnerType(new ASN1TaggedType(1, originatorKey, false));
	}

	public OriginatorIdentifierOrKey(IssuerAndSerialNumber issuerAndSerialNumber)
	{
		setInnerType(issuerAndSerialNumber);
	}

	/**
	 * Returns the originator's key, null for the other alternatives.
	 */
	public OriginatorPublicKey getOriginatorPublicKey()
	{
		ASN1Type inner = getInnerType();
		if (inner instanceof ASN1TaggedType && ((ASN1TaggedType) inner).getInnerType() instanceof OriginatorPublicKey)
			return (OriginatorPublicKey) ((ASN1TaggedType) inner).getInnerType();
		return null;
	}

}
