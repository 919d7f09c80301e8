package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

/**
 * CMS OtherRecipientInfo (RFC 5652):
 *
 * <pre>
 * OtherRecipientInfo ::= SEQUENCE {
 *      oriType OBJECT IDENTIFIER,
 *      oriValue ANY DEFINED BY oriType }
 * </pre>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class OtherRecipientInfo extends ASN1Sequence
{
	/**
	 * An empty value to decode into.
	 */
	public OtherRecipientInfo()
	{
		super(2);
		add(new ASN1ObjectIdentifier());
		add(new ASN1Opaque());
	}

	/**
	 * Decodes a DER OtherRecipientInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public OtherRecipientInfo(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}
}
