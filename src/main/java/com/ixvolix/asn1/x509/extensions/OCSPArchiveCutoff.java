package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * OCSP archive cutoff extension (RFC 6960 4.4.4), id-pkix-ocsp-archive-cutoff:
 * ArchiveCutoff ::= GeneralizedTime.
 */
@SuppressWarnings("serial")
public class OCSPArchiveCutoff extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public OCSPArchiveCutoff(byte[] encoded)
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
			ASN1GeneralizedTime cutoff = new ASN1GeneralizedTime();
			ASN1Tools.derDecode(getExtnValue(), cutoff);
			return toString("OCSPArchiveCutoff", "archiveCutoff: " + cutoff.getDate());
		}
		catch (IllegalArgumentException e)
		{
			return toString("OCSPArchiveCutoff", Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
