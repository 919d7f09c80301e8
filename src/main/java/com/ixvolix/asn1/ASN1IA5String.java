/*
 * Binds the shared character-string code to tag 22 and ASCII, with no value by default.
 */
package com.ixvolix.asn1;

import java.nio.charset.StandardCharsets;

/**
 * ASN.1 IA5String (ASCII).
 */
public class ASN1IA5String extends ASN1CharacterString
{
	public ASN1IA5String()
	{
		this(null);
	}

	public ASN1IA5String(String value)
	{
		super(22, StandardCharsets.US_ASCII, "IA5", value);
	}
}
