package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;

/**
 * CMS ContentInfo (RFC 5652):
 *
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *      contentType ContentType,
 *      content [0] EXPLICIT ANY DEFINED BY contentType }
 * </pre>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class ContentInfo extends ASN1Sequence
{
	private ASN1ObjectIdentifier contentType_;
	private ASN1Opaque content_;

	/**
	 * @param contentType the OID of the content type (1.2.840.113549.1.7.3 for EnvelopedData)
	 * @param content the DER encoding of the content
	 */
	public ContentInfo(String contentType, byte[] content)
	{
		this(new ASN1ObjectIdentifier(contentType), new ASN1Opaque(content));
	}

	/**
	 * Decodes a DER ContentInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public ContentInfo(byte[] encoded)
	{
		this(new ASN1ObjectIdentifier(), new ASN1Opaque());
		ASN1Tools.derDecode(encoded, this);
	}

	private ContentInfo(ASN1ObjectIdentifier contentType, ASN1Opaque content)
	{
		super(2);
		contentType_ = contentType;
		add(contentType_);
		content_ = content;
		add(new ASN1TaggedType(0, content_, true));
	}

	/**
	 * Returns the OID of the content type.
	 */
	public String getContentType()
	{
		return contentType_.getOID();
	}

	/**
	 * Returns the DER encoding of the content.
	 */
	public byte[] getContent()
	{
		return content_.getEncoded();
	}
}
