/*
 * Maps a Java boolean to the one-octet BOOLEAN content and back.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

/**
 * ASN.1 BOOLEAN; DER writes TRUE as 0xFF.
 */
public class ASN1Boolean extends ASN1AbstractType
{
	private boolean value_;

	public ASN1Boolean(boolean value)
	{
		value_ = value;
	}

	public int getTag()
	{
		return 1;
	}

	public Object getValue()
	{
		return value_;
	}

	byte[] getContent()
	{
		return new byte[] { (byte) (value_ ? 0xff : 0) };
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		// Decoding is strict DER: only 0x00 and 0xFF (read as -1 in a signed byte) are accepted.
		if (c.length != 1 || (c[0] != 0 && c[0] != -1)) {
			throw new ASN1Exception("Bad BOOLEAN encoding");
		}
		value_ = c[0] != 0;
	}
}
