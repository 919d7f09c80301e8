package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

/**
 * Base of this library's public keys: a subclass names its algorithm OID, parameters and key
 * data, and this class builds the X.509 SubjectPublicKeyInfo encoding from them.
 */
public abstract class PublicKey implements java.security.PublicKey
{
	private static final long serialVersionUID = 4157324373410637227L;

	/** The algorithm OID of the key. */
	public abstract ASN1ObjectIdentifier getOID();

	/** The algorithm parameters, or null when the AlgorithmIdentifier has none. */
	public abstract ASN1Type getAlgParams();

	/** The DER key data that goes into the BIT STRING. */
	public abstract byte[] getKeyData();

	/**
	 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT
	 * STRING }, encoded anew on every call.
	 */
	public byte[] getEncoded()
	{
		ASN1Sequence algorithm = new ASN1Sequence();
		algorithm.add(getOID());
		ASN1Type params = getAlgParams();
		if (params != null)
			algorithm.add(params);
		ASN1Sequence spki = new ASN1Sequence();
		spki.add(algorithm);
		spki.add(new ASN1BitString(getKeyData(), 0));
		return ASN1Tools.derEncode(spki);
	}

	/** "X.509". */
	public String getFormat()
	{
		return "X.509";
	}
}
