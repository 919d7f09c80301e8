package com.ixvolix.asn1.pkcs8;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attributes;

/**
 * PKCS #8 PrivateKeyInfo (RFC 5208), as a template to decode into:
 *
 * <pre>
 * PrivateKeyInfo ::= SEQUENCE {
 *      version                   INTEGER,
 *      privateKeyAlgorithm       AlgorithmIdentifier,
 *      privateKey                OCTET STRING,
 *      attributes           [0]  IMPLICIT Attributes OPTIONAL }
 * </pre>
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class PrivateKeyInfo extends ASN1Sequence
{
	private ASN1Integer version_;
	private AlgorithmIdentifier privateKeyAlgorithm_;
	private ASN1OctetString privateKey_;

	public PrivateKeyInfo()
	{
		super(4);
		version_ = new ASN1Integer();
		add(version_);
		privateKeyAlgorithm_ = new AlgorithmIdentifier();
		add(privateKeyAlgorithm_);
		privateKey_ = new ASN1OctetString();
		add(privateKey_);
		add(new ASN1TaggedType(0, new Attributes(), false, true));
	}

	public int getVersion()
	{
		return version_.getBigInteger().intValue();
	}

	public AlgorithmIdentifier getAlgorithmIdentifier()
	{
		return privateKeyAlgorithm_;
	}

	/**
	 * Returns the content of the privateKey OCTET STRING.
	 */
	public byte[] getRawKey()
	{
		return privateKey_.getByteArray();
	}

	/**
	 * Returns the privateKey content decoded as one DER element (a SEQUENCE gives an
	 * ASN1Sequence).
	 * @throws IllegalArgumentException if the content is no DER element
	 */
	public ASN1Type getDecodedRawKey()
	{
		ASN1OpenType key = new ASN1OpenType();
		ASN1Tools.derDecode(getRawKey(), key);
		return key.getInnerType();
	}
}
