package com.ixvolix.asn1;

import java.io.IOException;

/**
 * Writes ASN.1 types; {@link DEREncoder} is the encoding rule in use.
 */
public abstract class Encoder
{
	/**
	 * Writes one element: identifier, length and content, or the content alone for a type that
	 * is not explicit.
	 */
	abstract void writeElement(int tagClass, boolean constructed, int tag, byte[] content,
			boolean explicit) throws IOException;

	/**
	 * Writes a complete encoding verbatim.
	 */
	abstract void writeEncoding(byte[] encoding) throws IOException;
}
