package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * CMS KeyTransRecipientInfo (RFC 5652):
 *
 * <pre>
 * KeyTransRecipientInfo ::= SEQUENCE {
 *      version CMSVersion,  -- always set to 0 or 2
 *      rid RecipientIdentifier,
 *      keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey EncryptedKey }
 * </pre>
 *
 * RecipientIdentifier has the shape of {@link SignerIdentifier}.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class KeyTransRecipientInfo extends ASN1Sequence
{
	private AlgorithmIdentifier keyEncryptionAlgorithm_;
	private ASN1OctetString encryptedKey_;

	/**
	 * An empty value to decode into.
	 */
	public KeyTransRecipientInfo()
	{
		super(4);
		add(new ASN1Integer());
		add(new SignerIdentifier());
		keyEncryptionAlgorithm_ = new AlgorithmIdentifier();
		add(keyEncryptionAlgorithm_);
		encryptedKey_ = new ASN1OctetString();
		add(encryptedKey_);
	}

	/**
	 * Decodes a DER KeyTransRecipientInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public KeyTransRecipientInfo(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	/**
	 * Decrypts the content-encryption key with the recipient's private key, through the "AMB"
	 * Cipher named by keyEncryptionAlgorithm.
	 */
	public SecretKey getSecretKey(PrivateKey privateKey, String contentEncryptionAlgorithm)
		throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(keyEncryptionAlgorithm_.getAlgorithmName(), "AMB");
		cipher.init(Cipher.UNWRAP_MODE, privateKey);
		return (SecretKey) cipher.unwrap(encryptedKey_.getByteArray(), contentEncryptionAlgorithm, Cipher.SECRET_KEY);
	}
}
