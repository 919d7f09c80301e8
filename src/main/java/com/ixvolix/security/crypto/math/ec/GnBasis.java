/*
 * An ASN.1 NULL type that adds only a public OID string.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1Null;

public class GnBasis extends ASN1Null
{
	public static final String OID = "1.2.840.10045.1.2.3.1";
}
