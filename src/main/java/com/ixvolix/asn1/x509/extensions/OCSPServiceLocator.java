package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * OCSP service locator extension (RFC 6960 4.4.6), id-pkix-ocsp-service-locator:
 *
 * <pre>
 * ServiceLocator ::= SEQUENCE {
 *      issuer    Name,
 *      locator   AuthorityInfoAccessSyntax OPTIONAL }
 * </pre>
 */
@SuppressWarnings("serial")
public class OCSPServiceLocator extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public OCSPServiceLocator(byte[] encoded)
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
			ASN1Sequence locator = new ASN1Sequence(2);
			Name issuer = new Name();
			locator.add(issuer);
			ASN1SequenceOf access = new ASN1SequenceOf(AccessDescription.class);
			access.setOptional(true);
			locator.add(access);
			ASN1Tools.derDecode(getExtnValue(), locator);
			return toString("OCSPServiceLocator", "issuer: " + issuer + (access.isOptional() ? "" : " locator: " + access));
		}
		catch (IllegalArgumentException e)
		{
			return toString("OCSPServiceLocator", Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
