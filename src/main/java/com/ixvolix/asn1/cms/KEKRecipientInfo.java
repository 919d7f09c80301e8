package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * CMS KEKRecipientInfo (RFC 5652), the KEKIdentifier kept as its encoding:
 *
 * <pre>
 * KEKRecipientInfo ::= SEQUENCE {
 *      version CMSVersion,  -- always set to 4
 *      kekid KEKIdentifier,
 *      keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey EncryptedKey }
 * </pre>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class KEKRecipientInfo extends ASN1Sequence
{
	/**
	 * An empty value to decode into.
	 */
	public KEKRecipientInfo()
	{
		super(4);
		add(new ASN1Integer());
		add(new ASN1Opaque());
		add(new AlgorithmIdentifier());
		add(new ASN1OctetString());
	}

	/**
	 * Decodes a DER KEKRecipientInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public KEKRecipientInfo(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}
}
