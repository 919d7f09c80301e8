package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.x509.X509Extension;

/**
 * OCSP no-check extension (RFC 6960 4.2.2.2.1), id-pkix-ocsp-nocheck, whose value is NULL.
 */
@SuppressWarnings("serial")
public class OCSPNoCheck extends X509Extension
{
	public OCSPNoCheck()
	{
		super(id_pkix_ocsp_nocheck, false, new ASN1Null());
	}

	public String toString()
	{
		return toString("OCSPNoCheck", "NULL");
	}
}
