package com.ixvolix.asn1.x9;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * The SharedInfo of the ANSI X9.63 key derivation, in the form of ECC-CMS-SharedInfo
 * (RFC 5753):
 *
 * <pre>
 * ECC-CMS-SharedInfo ::= SEQUENCE {
 *      keyInfo         AlgorithmIdentifier,
 *      entityUInfo [0] EXPLICIT OCTET STRING OPTIONAL,
 *      suppPubInfo [2] EXPLICIT OCTET STRING }
 * </pre>
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class SharedInfo extends ASN1Sequence
{
	/**
	 * @param keyWrapAlgorithm the OID of the key-encryption algorithm; its parameters are absent
	 * @param entityUInfo the user keying material, or null
	 * @param suppPubInfo the key length in bits as a 32-bit big-endian number
	 * @throws IllegalArgumentException if keyWrapAlgorithm is no OID
	 */
	public SharedInfo(String keyWrapAlgorithm, byte[] entityUInfo, byte[] suppPubInfo)
	{
		super(3);
		add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(keyWrapAlgorithm), (ASN1Type) null));
		if (entityUInfo != null)
			add(new ASN1TaggedType(0, new ASN1OctetString(entityUInfo), true));
		add(new ASN1TaggedType(2, new ASN1OctetString(suppPubInfo), true));
	}
}
