/*
 * Holds a CMS RecipientEncryptedKey as a two-element sequence whose fields are the very objects
 * added as its elements, so the getters read whatever those elements hold after construction or
 * decoding.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;

/**
 * CMS RecipientEncryptedKey (RFC 5652):
 *
 * <pre>
 * RecipientEncryptedKey ::= SEQUENCE {
 *      rid             KeyAgreeRecipientIdentifier,
 *      encryptedKey    EncryptedKey }
 * </pre>
 */
@SuppressWarnings({ "serial", "unchecked" })
public class RecipientEncryptedKey extends ASN1Sequence
{
	private KeyAgreeRecipientIdentifier rid_;
	private ASN1OctetString encryptedKey_;

	/**
	 * An empty value to decode into.
	 */
	public RecipientEncryptedKey()
	{
		this(new KeyAgreeRecipientIdentifier(), new ASN1OctetString());
	}

	public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid, byte[] encryptedKey)
	{
		this(rid, new ASN1OctetString(encryptedKey));
	}

	private RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid, ASN1OctetString encryptedKey)
	{
		super(2);
		rid_ = rid;
		// Elements must be added in SEQUENCE order, rid before encryptedKey; swapping these adds
		// would change the encoding and the decoding.
		add(rid_);
		encryptedKey_ = encryptedKey;
		add(encryptedKey_);
	}

	public KeyAgreeRecipientIdentifier getRid()
	{
		return rid_;
	}

	public byte[] getEncryptedKey()
	{
		// Returns only the OCTET STRING's content octets.
		return encryptedKey_.getByteArray();
	}
}
