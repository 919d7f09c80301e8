package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

/**
 * Base of this library's private keys: a subclass names its algorithm OID, parameters and key
 * data, and this class builds the PKCS #8 PrivateKeyInfo encoding from them.
 */
public abstract class PrivateKey implements java.security.PrivateKey
{
	private static final long serialVersionUID = -2934618836283016409L;

	/** The algorithm OID of the key. */
	public abstract ASN1ObjectIdentifier getOID();

	/** The algorithm parameters, or null when the AlgorithmIdentifier has none. */
	public abstract ASN1Type getAlgParams();

	/** The DER key data that goes into the privateKey OCTET STRING. */
	public abstract byte[] getKeyData();

	/**
	 * PrivateKeyInfo ::= SEQUENCE { version INTEGER (0), privateKeyAlgorithm
	 * AlgorithmIdentifier, privateKey OCTET STRING }, encoded anew on every call.
	 */
	public byte[] getEncoded()
	{
		ASN1Sequence algorithm = new ASN1Sequence();
		algorithm.add(getOID());
		ASN1Type params = getAlgParams();
		if (params != null)
			algorithm.add(params);
		ASN1Sequence pki = new ASN1Sequence();
		pki.add(new ASN1Integer(0));
		pki.add(algorithm);
		pki.add(new ASN1OctetString(getKeyData()));
		return ASN1Tools.derEncode(pki);
	}

	/** "PKCS#8". */
	public String getFormat()
	{
		return "PKCS#8";
	}
}
