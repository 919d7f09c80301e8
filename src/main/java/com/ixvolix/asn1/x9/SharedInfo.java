package com.ixvolix.asn1.x9;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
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
	private static final String DES_EDE3_WRAP = "1.2.840.113549.1.9.16.3.6";

	/**
	 * @param keyWrapAlgorithm the OID of the key-encryption algorithm; its parameters are NULL for
	 *        the Triple-DES key wrap and absent otherwise (RFC 5753 7.2)
	 * @param entityUInfo the user keying material, or null
	 * @param suppPubInfo the key length in bits as a 32-bit big-endian number
	 * @throws IllegalArgumentException if keyWrapAlgorithm is no OID
	 */
	public SharedInfo(String keyWrapAlgorithm, byte[] entityUInfo, byte[] suppPubInfo)
	{
		super(3);
		add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(keyWrapAlgorithm),
				DES_EDE3_WRAP.equals(keyWrapAlgorithm) ? new ASN1Null() : null));
		if (entityUInfo != null)
			add(new ASN1TaggedType(0, new ASN1OctetString(entityUInfo), true));
		add(new ASN1TaggedType(2, new ASN1OctetString(suppPubInfo), true));
	}
}
