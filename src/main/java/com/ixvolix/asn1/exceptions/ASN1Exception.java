package com.ixvolix.asn1.exceptions;

/**
 * Signals an ASN.1 encoding or decoding failure: a malformed encoding, an unexpected tag, or a
 * value that cannot be encoded.
 */
public class ASN1Exception extends Exception
{
	private static final long serialVersionUID = 1L;

	public ASN1Exception(String message)
	{
		super(message);
	}
}
