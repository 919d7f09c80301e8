package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.pkcs7.ESSCertID;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import sun.security.util.DerValue;

/**
 * The ESS signing-certificate attribute value (RFC 2634, id-aa-signingCertificate
 * 1.2.840.113549.1.9.16.2.12):
 *
 * <pre>
 * SigningCertificate ::= SEQUENCE {
 *      certs        SEQUENCE OF ESSCertID,
 *      policies     SEQUENCE OF PolicyInformation OPTIONAL }
 * </pre>
 *
 * Only the first ESSCertID, the one of the signer's certificate, is kept.
 */
public class SigningCertificate
{
	private final ESSCertID essCertID_;

	/**
	 * Decodes a DER SigningCertificate.
	 * @throws IOException if the encoding is malformed or holds no ESSCertID
	 */
	public SigningCertificate(byte[] encoded) throws IOException
	{
		DerValue certs = new DerValue(encoded).data.getDerValue();
		if (certs.tag != DerValue.tag_Sequence || certs.data.available() == 0)
			throw new IOException("SigningCertificate without ESSCertID");
		try
		{
			essCertID_ = new ESSCertID(new ByteArrayInputStream(certs.data.getDerValue().toByteArray()));
		}
		catch (Exception e)
		{
			throw new IOException("Bad ESSCertID: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the identifier of the signer's certificate.
	 */
	public ESSCertID getESSCertID()
	{
		return essCertID_;
	}

	public String toString()
	{
		return "SigningCertificate [" + essCertID_ + "]";
	}
}
