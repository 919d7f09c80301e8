package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.pkcs7.ESSCertIDv2;

import java.io.IOException;

import sun.security.util.DerValue;

/**
 * The ESS signing-certificate-v2 attribute value (RFC 5035, id-aa-signingCertificateV2
 * 1.2.840.113549.1.9.16.2.47):
 *
 * <pre>
 * SigningCertificateV2 ::= SEQUENCE {
 *      certs        SEQUENCE OF ESSCertIDv2,
 *      policies     SEQUENCE OF PolicyInformation OPTIONAL }
 * </pre>
 *
 * Only the first ESSCertIDv2, the one of the signer's certificate, is kept.
 */
public class SigningCertificateV2
{
	private final ESSCertIDv2 essCertIDv2_;

	/**
	 * Decodes a DER SigningCertificateV2.
	 * @throws IOException if the encoding is malformed or holds no ESSCertIDv2
	 */
	public SigningCertificateV2(byte[] encoded) throws IOException
	{
		DerValue certs = new DerValue(encoded).data.getDerValue();
		if (certs.tag != DerValue.tag_Sequence || certs.data.available() == 0)
			throw new IOException("SigningCertificateV2 without ESSCertIDv2");
		try
		{
			essCertIDv2_ = new ESSCertIDv2(certs.data.getDerValue().toByteArray());
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Bad ESSCertIDv2: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the identifier of the signer's certificate.
	 */
	public ESSCertIDv2 getESSCertIDv2()
	{
		return essCertIDv2_;
	}

	public String toString()
	{
		return "SigningCertificateV2 [" + essCertIDv2_ + "]";
	}
}
