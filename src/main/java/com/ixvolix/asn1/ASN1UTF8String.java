package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.nio.charset.StandardCharsets;

/**
 * ASN.1 UTF8String.
 */
public class ASN1UTF8String extends ASN1AbstractType
{
	private String value_;

	public ASN1UTF8String()
	{
	}

	public ASN1UTF8String(String value)
	{
		value_ = value;
	}

	public int getTag()
	{
		return 12;
	}

	public Object getValue()
	{
		return value_;
	}

	byte[] getContent() throws ASN1Exception
	{
		if (value_ == null) {
			throw new ASN1Exception("UTF8 string without a value");
		}
		return value_.getBytes(StandardCharsets.UTF_8);
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		value_ = ASN1Tools.decodeString(c, StandardCharsets.UTF_8);
	}
}
