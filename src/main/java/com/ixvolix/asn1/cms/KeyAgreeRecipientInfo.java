package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.util.Vector;

/**
 * CMS KeyAgreeRecipientInfo (RFC 5652):
 *
 * <pre>
 * KeyAgreeRecipientInfo ::= SEQUENCE {
 *      version CMSVersion,  -- always set to 3
 *      originator [0] EXPLICIT OriginatorIdentifierOrKey,
 *      ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 *      keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *      recipientEncryptedKeys RecipientEncryptedKeys }
 *
 * RecipientEncryptedKeys ::= SEQUENCE OF RecipientEncryptedKey
 * </pre>
 *
 * The parameters of keyEncryptionAlgorithm are the key-wrap AlgorithmIdentifier.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class KeyAgreeRecipientInfo extends ASN1Sequence
{
	private OriginatorIdentifierOrKey originator_;
	private ASN1TaggedType ukm_;
	private AlgorithmIdentifier keyEncryptionAlgorithm_;
	private ASN1SequenceOf recipientEncryptedKeys_;

	/**
	 * An empty value to decode into.
	 */
	public KeyAgreeRecipientInfo()
	{
		this(new OriginatorIdentifierOrKey(), new ASN1TaggedType(1, new ASN1OctetString(), true, true),
				new AlgorithmIdentifier(), new ASN1SequenceOf(RecipientEncryptedKey.class));
	}

	/**
	 * Decodes a DER KeyAgreeRecipientInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public KeyAgreeRecipientInfo(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	/**
	 * @param ukm the user keying material, null for none
	 * @param recipientEncryptedKeys the {@link RecipientEncryptedKey}s
	 */
	public KeyAgreeRecipientInfo(OriginatorIdentifierOrKey originator, byte[] ukm, AlgorithmIdentifier keyEncryptionAlgorithm,
			Vector recipientEncryptedKeys)
	{
		this(originator, new ASN1TaggedType(1, new ASN1OctetString(ukm), true, ukm == null), keyEncryptionAlgorithm,
				new ASN1SequenceOf(RecipientEncryptedKey.class));
		recipientEncryptedKeys_.addAll(recipientEncryptedKeys);
	}

	private KeyAgreeRecipientInfo(OriginatorIdentifierOrKey originator, ASN1TaggedType ukm, AlgorithmIdentifier keyEncryptionAlgorithm,
			ASN1SequenceOf recipientEncryptedKeys)
	{
		super(5);
		add(new ASN1Integer(3));
		originator_ = originator;
		add(new ASN1TaggedType(0, originator_, true));
		ukm_ = ukm;
		add(ukm_);
		keyEncryptionAlgorithm_ = keyEncryptionAlgorithm;
		add(keyEncryptionAlgorithm_);
		recipientEncryptedKeys_ = recipientEncryptedKeys;
		add(recipientEncryptedKeys_);
	}

	public OriginatorIdentifierOrKey getOriginator()
	{
		return originator_;
	}

	/**
	 * Returns the user keying material, null when absent.
	 */
	public byte[] getUkm()
	{
		if (ukm_.isOptional())
			return null;
		return ((ASN1OctetString) ukm_.getInnerType()).getByteArray();
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithm()
	{
		return keyEncryptionAlgorithm_;
	}

	/**
	 * Returns the {@link RecipientEncryptedKey}s.
	 */
	public Vector getRecipientEncryptedKeys()
	{
		return new Vector(recipientEncryptedKeys_);
	}
}
