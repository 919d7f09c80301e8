package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

/**
 * OCSP CRL reference extension (RFC 6960 4.4.2), id-pkix-ocsp-crl:
 *
 * <pre>
 * CrlID ::= SEQUENCE {
 *      crlUrl               [0] EXPLICIT IA5String OPTIONAL,
 *      crlNum               [1] EXPLICIT INTEGER OPTIONAL,
 *      crlTime              [2] EXPLICIT GeneralizedTime OPTIONAL }
 * </pre>
 */
@SuppressWarnings("serial")
public class OCSPCRLReference extends X509Extension
{
	/**
	 * Decodes a DER Extension.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public OCSPCRLReference(byte[] encoded)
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
			ASN1Sequence crlId = new ASN1Sequence(3);
			crlId.add(new ASN1TaggedType(0, new ASN1IA5String(), true, true));
			crlId.add(new ASN1TaggedType(1, new ASN1Integer(), true, true));
			crlId.add(new ASN1TaggedType(2, new ASN1GeneralizedTime(), true, true));
			ASN1Tools.derDecode(getExtnValue(), crlId);
			String text = "";
			for (int i = 0; i < 3; i++)
			{
				ASN1TaggedType field = (ASN1TaggedType) crlId.get(i);
				if (!field.isOptional())
					text += new String[] { "crlUrl: ", " crlNum: ", " crlTime: " }[i] + field.getInnerType();
			}
			return toString("OCSPCRLReference", text);
		}
		catch (IllegalArgumentException e)
		{
			return toString("OCSPCRLReference", Hex.encodeWithSpace(getExtnValue()));
		}
	}
}
