package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.nio.charset.Charset;

/**
 * Common part of the ASN.1 character string types: a String value under the type's universal
 * tag, encoded in the type's charset.
 */
abstract class ASN1CharacterString extends ASN1AbstractType
{
	private final int tag_;
	private final Charset charset_;
	/** The type's name in the error for a missing value. */
	private final String name_;
	private String value_;

	ASN1CharacterString(int tag, Charset charset, String name, String value)
	{
		tag_ = tag;
		charset_ = charset;
		name_ = name;
		value_ = value;
	}

	public int getTag()
	{
		return tag_;
	}

	public Object getValue()
	{
		return value_;
	}

	byte[] getContent() throws ASN1Exception
	{
		if (value_ == null) {
			throw new ASN1Exception(name_ + " string without a value");
		}
		return value_.getBytes(charset_);
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		value_ = ASN1Tools.decodeString(c, charset_);
	}
}
