package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * An ASN.1 type. Instances serve both as values to encode and as templates that an encoding is
 * decoded into in place.
 */
public interface ASN1Type
{
	/**
	 * Returns the tag number: the universal number for universal types (16 for SEQUENCE), the
	 * plain tag number for context tagged types ([0] gives 0).
	 */
	int getTag();

	/**
	 * Returns the value this type holds (a BigInteger, a String, the inner type ...).
	 */
	Object getValue();

	/**
	 * An optional element is skipped when encoding. After decoding, it tells whether the element
	 * was absent (true) or present (false).
	 */
	boolean isOptional();

	void setOptional(boolean optional);

	/**
	 * A type that is not explicit writes and reads only its content octets; an implicitly tagged
	 * type is made so by its {@link ASN1TaggedType}. True (the default) writes the type's own tag.
	 */
	void setExplicit(boolean explicit);

	void encode(Encoder enc) throws ASN1Exception, IOException;

	void decode(Decoder dec) throws ASN1Exception, IOException;
}
