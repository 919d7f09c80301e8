package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1ObjectIdentifier;

/**
 * PKCS #9 and ESS attribute types that sun.security.pkcs.PKCS9Attribute does not name.
 */
public final class PKCS9Attribute
{
	/** id-aa-signingCertificateV2 (RFC 5035). */
	public static final ASN1ObjectIdentifier SIGNING_CERTIFICATEV2_OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.47");

	private PKCS9Attribute()
	{
	}
}
