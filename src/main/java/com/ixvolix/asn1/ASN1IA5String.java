package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.nio.charset.StandardCharsets;

/**
 * ASN.1 IA5String (ASCII).
 */
public class ASN1IA5String extends ASN1AbstractType
{
	private String value_;

	public ASN1IA5String()
	{
	}

	public ASN1IA5String(String value)
	{
		value_ = value;
	}

	public int getTag()
	{
		return 22;
	}

	public Object getValue()
	{
		return value_;
	}

	byte[] getContent() throws ASN1Exception
	{
		if (value_ == null) {
			throw new ASN1Exception("IA5 string without a value");
		}
		return value_.getBytes(StandardCharsets.US_ASCII);
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		value_ = ASN1Tools.decodeString(c, StandardCharsets.US_ASCII);
	}
}
