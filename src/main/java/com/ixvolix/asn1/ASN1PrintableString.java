/*
 * Binds the character-string code to tag 19 and ASCII, starting without a value.
 */
package com.ixvolix.asn1;

import java.nio.charset.StandardCharsets;

/**
 * ASN.1 PrintableString.
 */
public class ASN1PrintableString extends ASN1CharacterString
{
	public ASN1PrintableString()
	{
		super(19, StandardCharsets.US_ASCII, "PrintableString", null);
	}
}
