package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * ASN.1 SEQUENCE OF: decoding replaces the elements with new instances of the element type,
 * made by its no-argument constructor.
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class ASN1SequenceOf extends ASN1Sequence
{
	private final Class type_;

	public ASN1SequenceOf(Class type)
	{
		type_ = type;
	}

	public Class getElementType()
	{
		return type_;
	}

	/**
	 * Adds each of the given elements.
	 */
	public void add(ASN1Type[] elements)
	{
		for (ASN1Type t : elements) {
			add(t);
		}
	}

	void decodeElements(DERDecoder in) throws ASN1Exception, IOException
	{
		clear();
		Class type = getElementType();
		while (!in.atEnd()) {
			ASN1Type t = newElement(type);
			t.decode(in);
			t.setOptional(false);
			add(t);
		}
	}

	private static ASN1Type newElement(Class type) throws ASN1Exception
	{
		try {
			Constructor c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return (ASN1Type) c.newInstance();
		} catch (Exception e) {
			throw new ASN1Exception("Cannot create " + type.getName() + ": " + e);
		}
	}
}
