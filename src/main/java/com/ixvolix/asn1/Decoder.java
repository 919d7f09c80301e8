package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * Reads ASN.1 types; {@link DERDecoder} is the encoding rule in use.
 */
public abstract class Decoder
{
	/**
	 * Returns the identifier of the next element as {tag class, constructed (0/1), tag number},
	 * or null at the end of the input.
	 */
	abstract int[] peekIdentifier() throws ASN1Exception, IOException;

	/**
	 * Reads one element of the given class and tag number and returns its content octets. A type
	 * that is not explicit receives the content its implicit tag left for it.
	 * @param constructed 1 or 0 to require that form, -1 to accept either
	 */
	abstract byte[] readElement(int tagClass, int tag, int constructed, boolean explicit)
			throws ASN1Exception, IOException;

	/**
	 * Returns the complete encoding (identifier, length, content) of the next element.
	 */
	abstract byte[] readEncoding() throws ASN1Exception, IOException;

	/**
	 * Whether the last element read was constructed.
	 */
	abstract boolean lastConstructed();

	/**
	 * Whether all input has been read.
	 */
	abstract boolean atEnd() throws IOException;
}
