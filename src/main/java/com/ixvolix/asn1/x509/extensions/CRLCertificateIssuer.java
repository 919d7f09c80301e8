package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * CRL entry certificate issuer extension (RFC 5280 5.3.3), id-ce-certificateIssuer, also an
 * OCSP single extension: CertificateIssuer ::= GeneralNames.
 */
@SuppressWarnings("serial")
public class CRLCertificateIssuer extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public CRLCertificateIssuer(byte[] encoded)
	{
		ASN1Tools.derDecode(encoded, this);
	}

	/**
	 * Shows the decoded value, or the extnValue octets when they do not decode.
	 */
	public String toString()
	{
		try
		{
			return toString("CRLCertificateIssuer", new GeneralNames(getExtnValue()));
		}
		catch (IllegalArgumentException e)
		{
			return toString("CRLCertificateIssuer", Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
