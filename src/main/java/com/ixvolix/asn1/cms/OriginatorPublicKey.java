package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.math.BigInteger;

import sun.security.util.DerValue;

/**
 * CMS OriginatorPublicKey (RFC 5652):
 *
 * <pre>
 * OriginatorPublicKey ::= SEQUENCE {
 *      algorithm       AlgorithmIdentifier,
 *      publicKey       BIT STRING }
 * </pre>
 *
 * The BIT STRING holds the key as X.509 SubjectPublicKeyInfo puts it there: the DER INTEGER y
 * of a DH key, the encoded point of an EC key.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class OriginatorPublicKey extends ASN1Sequence
{
	private AlgorithmIdentifier algorithm_;
	private ASN1BitString publicKey_;

	/**
	 * An empty value to decode into.
	 */
	public OriginatorPublicKey()
	{
		this(new AlgorithmIdentifier(), new ASN1BitString());
	}

	/**
	 * @param keyData the content of the publicKey BIT STRING
	 */
	public OriginatorPublicKey(AlgorithmIdentifier algorithm, byte[] keyData)
	{
		this(algorithm, new ASN1BitString(keyData, 0));
	}

	private OriginatorPublicKey(AlgorithmIdentifier algorithm, ASN1BitString publicKey)
	{
		super(2);
		algorithm_ = algorithm;
		add(algorithm_);
		publicKey_ = publicKey;
		add(publicKey_);
	}

	public AlgorithmIdentifier getAlgorithm()
	{
		return algorithm_;
	}

	/**
	 * Returns the content of the publicKey BIT STRING.
	 */
	public byte[] getPublicKey()
	{
		return publicKey_.getBytes();
	}

	/**
	 * Returns the DH public value y, the INTEGER the BIT STRING holds.
	 * @throws IllegalArgumentException if it holds no INTEGER
	 */
	public BigInteger getBigIntegerPublicKey()
	{
		try
		{
			return new DerValue(getPublicKey()).getBigInteger();
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Public key is no INTEGER: " + e.getMessage());
		}
	}
}
