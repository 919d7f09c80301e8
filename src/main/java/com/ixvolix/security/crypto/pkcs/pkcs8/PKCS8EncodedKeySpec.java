package com.ixvolix.security.crypto.pkcs.pkcs8;

import com.ixvolix.security.X509.EncodedKeySpec;

/**
 * A private key in its PKCS #8 PrivateKeyInfo encoding.
 */
public class PKCS8EncodedKeySpec implements EncodedKeySpec
{
	private final byte[] encoded;

	/** From the DER encoding of a PrivateKeyInfo. */
	public PKCS8EncodedKeySpec(byte[] encoded)
	{
		this.encoded = encoded.clone();
	}

	public byte[] getEncoded()
	{
		return encoded.clone();
	}

	/** "PKCS#8". */
	public String getFormat()
	{
		return "PKCS#8";
	}
}
