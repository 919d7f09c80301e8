package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * CMS EnvelopedData (RFC 5652), without originatorInfo and unprotectedAttrs:
 *
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *      version CMSVersion,
 *      originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 *      recipientInfos RecipientInfos,
 *      encryptedContentInfo EncryptedContentInfo,
 *      unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 *
 * EncryptedContentInfo ::= SEQUENCE {
 *      contentType ContentType,
 *      contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *      encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 *
 * The content type is id-data; the content is encrypted by the "AMB" Cipher named by the OID of
 * the content-encryption algorithm.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class EnvelopedData extends ASN1Sequence
{
	private static final String ID_DATA = "1.2.840.113549.1.7.1";

	private SecretKey contentEncryptionKey_;
	private AlgorithmParameters params_;
	private ASN1SetOf recipientInfos_;
	private AlgorithmIdentifier contentEncryptionAlgorithm_;
	private ASN1OctetString encryptedContent_;

	/**
	 * @param contentEncryptionKey the key the content is encrypted with
	 * @param contentEncryptionAlgorithm the OID of the content cipher
	 * @param params its parameters (the IV ...)
	 */
	public EnvelopedData(SecretKey contentEncryptionKey, String contentEncryptionAlgorithm, AlgorithmParameters params)
		throws IOException
	{
		this(new AlgorithmIdentifier(contentEncryptionAlgorithm, params));
		contentEncryptionKey_ = contentEncryptionKey;
		params_ = params;
	}

	/**
	 * Decodes a DER EnvelopedData.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public EnvelopedData(byte[] encoded)
	{
		this(new AlgorithmIdentifier());
		ASN1Tools.derDecode(encoded, this);
	}

	private EnvelopedData(AlgorithmIdentifier contentEncryptionAlgorithm)
	{
		super(5);
		add(new ASN1Integer(0));
		add(new ASN1TaggedType(0, new ASN1Opaque(), false, true));
		recipientInfos_ = new ASN1SetOf(ASN1Opaque.class);
		add(recipientInfos_);
		ASN1Sequence eci = new ASN1Sequence(3);
		eci.add(new ASN1ObjectIdentifier(ID_DATA));
		contentEncryptionAlgorithm_ = contentEncryptionAlgorithm;
		eci.add(contentEncryptionAlgorithm_);
		encryptedContent_ = new ASN1OctetString();
		eci.add(new ASN1TaggedType(0, encryptedContent_, false, true));
		add(eci);
		add(new ASN1TaggedType(1, new ASN1Opaque(), false, true));
	}

	/**
	 * Adds a recipient. The version becomes 2 unless every recipient is a KeyTransRecipientInfo
	 * (RFC 5652 6.1; OriginatorInfo, pwri and ori are not written here).
	 */
	public void addRecipient(RecipientInfo recipient)
	{
		recipientInfos_.add(recipient);
		if (recipient.getTypeInfo() != RecipientInfo.t_KeyTransRecipientInfo)
			set(0, new ASN1Integer(2));
	}

	/**
	 * Encrypts the content read from the stream to its end.
	 */
	public void setData(InputStream in) throws IOException, GeneralSecurityException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			bos.write(buf, 0, n);
		encryptedContent_.setByteArray(crypt(Cipher.ENCRYPT_MODE, contentEncryptionKey_, params_, bos.toByteArray()));
		((ASN1TaggedType) ((ASN1Sequence) get(3)).get(2)).setOptional(false);
	}

	/**
	 * Returns the recipients, each parsed by {@link RecipientInfo#RecipientInfo(byte[])}.
	 */
	public RecipientInfo[] getRecipientInfos()
	{
		RecipientInfo[] res = new RecipientInfo[recipientInfos_.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = new RecipientInfo(ASN1Tools.derEncode((ASN1Type) recipientInfos_.get(i)));
		return res;
	}

	/**
	 * Returns the OID of the content-encryption algorithm.
	 */
	public String getContentEncryptionAlgorithm()
	{
		return contentEncryptionAlgorithm_.getAlgorithmOID().getOID();
	}

	/**
	 * Decrypts the content with the content-encryption key a recipient recovered.
	 */
	public byte[] getData(SecretKey contentEncryptionKey) throws GeneralSecurityException
	{
		return crypt(Cipher.DECRYPT_MODE, contentEncryptionKey, contentEncryptionAlgorithm_.getParameters(),
				encryptedContent_.getByteArray());
	}

	private byte[] crypt(int mode, Key key, AlgorithmParameters params, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(contentEncryptionAlgorithm_.getAlgorithmOID().getOID(), "AMB");
		cipher.init(mode, key, params);
		return cipher.doFinal(data);
	}
}
