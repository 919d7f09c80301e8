package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * CMS PasswordRecipientInfo (RFC 5652):
 *
 * <pre>
 * PasswordRecipientInfo ::= SEQUENCE {
 *      version CMSVersion,   -- always set to 0
 *      keyDerivationAlgorithm [0] KeyDerivationAlgorithmIdentifier OPTIONAL,
 *      keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey EncryptedKey }
 * </pre>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class PasswordRecipientinfo extends ASN1Sequence
{
	/**
	 * An empty value to decode into.
	 */
	public PasswordRecipientinfo()
	{
		super(4);
		add(new ASN1Integer());
		add(new ASN1TaggedType(0, new AlgorithmIdentifier(), false, true));
		add(new AlgorithmIdentifier());
		add(new ASN1OctetString());
	}

	/**
	 * Decodes a DER PasswordRecipientInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public PasswordRecipientinfo(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}
}
