package com.ixvolix.security.X509;

/**
 * A public key in its X.509 SubjectPublicKeyInfo encoding.
 */
public class X509EncodedKeySpec implements EncodedKeySpec
{
	private final byte[] encoded;

	/** From the DER encoding of a SubjectPublicKeyInfo. */
	public X509EncodedKeySpec(byte[] encoded)
	{
		this.encoded = encoded.clone();
	}

	public byte[] getEncoded()
	{
		return encoded.clone();
	}

	/** "X.509". */
	public String getFormat()
	{
		return "X.509";
	}
}
