package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * OCSP acceptable response types extension (RFC 6960 4.4.3), id-pkix-ocsp-response:
 * AcceptableResponses ::= SEQUENCE OF OBJECT IDENTIFIER.
 */
@SuppressWarnings("serial")
public class OCSPAcceptableResponses extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public OCSPAcceptableResponses(byte[] encoded)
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
			ASN1SequenceOf types = new ASN1SequenceOf(ASN1ObjectIdentifier.class);
			ASN1Tools.derDecode(getExtnValue(), types);
			return toString("OCSPAcceptableResponses", "responseTypes: " + types);
		}
		catch (IllegalArgumentException e)
		{
			return toString("OCSPAcceptableResponses", Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
