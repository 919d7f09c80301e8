package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * CRL entry invalidity date extension (RFC 5280 5.3.2), id-ce-invalidityDate, also an
 * OCSP single extension: InvalidityDate ::= GeneralizedTime.
 */
@SuppressWarnings("serial")
public class CRLInvalidityDate extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public CRLInvalidityDate(byte[] encoded)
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
			ASN1GeneralizedTime date = new ASN1GeneralizedTime();
			ASN1Tools.derDecode(getExtnValue(), date);
			return toString("CRLInvalidityDate", "invalidityDate: " + date.getDate());
		}
		catch (IllegalArgumentException e)
		{
			return toString("CRLInvalidityDate", Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
