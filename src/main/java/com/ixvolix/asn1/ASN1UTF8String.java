/*
 * Represents an ASN.1 UTF8String with universal tag 12, passing UTF-8 as the charset to its string
 * base class.
 */
package com.ixvolix.asn1;

import java.nio.charset.StandardCharsets;

/**
 * ASN.1 UTF8String.
 */
public class ASN1UTF8String extends ASN1CharacterString
{
	public ASN1UTF8String()
	{
		this(null);
	}

	public ASN1UTF8String(String value)
	{
		super(12, StandardCharsets.UTF_8, "UTF8", value);
	}
}
