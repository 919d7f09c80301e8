package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * OCSP nonce extension (RFC 6960 4.4.1), id-pkix-ocsp-nonce: the extnValue holds
 * Nonce ::= OCTET STRING.
 */
@SuppressWarnings("serial")
public class OCSPNonce extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public OCSPNonce(byte[] encoded)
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
			ASN1OctetString nonce = new ASN1OctetString();
			ASN1Tools.derDecode(getExtnValue(), nonce);
			return toString("OCSPNonce", "nonce: " + Hex.encodeWithSpace(nonce.getByteArray()));
		}
		catch (IllegalArgumentException e)
		{
			return toString("OCSPNonce", "nonce: " + Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
