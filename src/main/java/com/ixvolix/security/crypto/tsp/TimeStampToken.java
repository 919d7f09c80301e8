package com.ixvolix.security.crypto.tsp;

import java.io.IOException;
import java.io.Serializable;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;

/**
 * A time-stamp token as per RFC 3161: a CMS ContentInfo of type SignedData whose encapsulated
 * content is a DER encoded TSTInfo.
 * <pre>
 *     TimeStampToken ::= ContentInfo
 *        -- contentType is id-signedData
 *        -- content is SignedData, eContentType is id-ct-TSTInfo
 * </pre>
 * The token is read, not verified: the signature and the TSA certificate are left to the caller.
 */
public class TimeStampToken implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] encoded;
	private TSTInfo tstInfo;

	/**
	 * Parses an encoded token.
	 *
	 * @param encoded the DER of the ContentInfo
	 * @throws IOException if it is not SignedData with a TSTInfo content
	 */
	public TimeStampToken(byte[] encoded) throws IOException
	{
		PKCS7 signedData = new PKCS7(encoded);
		ContentInfo content = signedData.getContentInfo();
		if (!ContentInfo.TIMESTAMP_TOKEN_INFO_OID.equals(content.getContentType()))
		{
			throw new IOException("Bad encoding for timestamp token: content type "
				+ content.getContentType() + " is not id-ct-TSTInfo.");
		}
		try
		{
			tstInfo = new TSTInfo(content.getData());
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage(), e);
		}
		this.encoded = encoded;
	}

	/**
	 * Returns the TSTInfo carried by this token.
	 */
	public TSTInfo getTSTInfo()
	{
		return tstInfo;
	}

	/**
	 * Returns the encoding this token was parsed from.
	 */
	public byte[] getEncoded()
	{
		return encoded;
	}

	@Override
	public String toString()
	{
		return "\n  TimeStampToken [" + tstInfo + "\n  ]";
	}
}
