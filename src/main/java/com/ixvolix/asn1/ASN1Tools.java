package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * DER encoding and decoding of ASN.1 types.
 */
public final class ASN1Tools
{
	private ASN1Tools()
	{
	}

	/**
	 * Decodes a DER encoding into the template, in place.
	 * @throws IllegalArgumentException if the encoding is malformed, does not match the
	 *         template, or has data after the element
	 */
	public static void derDecode(byte[] der, ASN1Type template)
	{
		if (der == null) {
			throw new IllegalArgumentException("No encoding to decode");
		}
		try {
			DERDecoder dec = new DERDecoder(new ByteArrayInputStream(der));
			template.decode(dec);
			if (!dec.atEnd()) {
				throw new ASN1Exception("Data after the end of the encoding");
			}
		} catch (ASN1Exception | IOException e) {
			throw new IllegalArgumentException("Bad DER encoding: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the DER encoding of the type.
	 * @throws IllegalArgumentException if the type cannot be encoded (a value is missing)
	 */
	public static byte[] derEncode(ASN1Type type)
	{
		try {
			return encode(type);
		} catch (ASN1Exception | IOException e) {
			throw new IllegalArgumentException("Cannot encode: " + e.getMessage(), e);
		}
	}

	static byte[] encode(ASN1Type type) throws ASN1Exception, IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		type.encode(new DEREncoder(bos));
		return bos.toByteArray();
	}

	/**
	 * Whether an element with this identifier decodes into the type.
	 */
	static boolean isType(ASN1Type t, int tagClass, int tag)
	{
		if (t instanceof ASN1AbstractType) {
			return ((ASN1AbstractType) t).isType(tagClass, tag);
		}
		if (t instanceof ASN1Choice) {
			return ((ASN1Choice) t).isType(tagClass, tag);
		}
		return tagClass == ASN1AbstractType.UNIVERSAL && tag == t.getTag();
	}

	/**
	 * Marks an optional element of a decoded sequence absent.
	 */
	static void markAbsent(ASN1Type t)
	{
		if (t instanceof ASN1TaggedType) {
			((ASN1TaggedType) t).setAbsent();
		} else {
			t.setOptional(true);
		}
	}

	/**
	 * Decodes the next element into a type chosen by its tag (see {@link ASN1OpenType}).
	 */
	static ASN1Type decodeAny(Decoder dec) throws ASN1Exception, IOException
	{
		int[] id = dec.peekIdentifier();
		if (id == null) {
			throw new ASN1Exception("Missing element");
		}
		ASN1Type t;
		if (id[0] == ASN1AbstractType.CONTEXT) {
			t = new ASN1TaggedType(id[2], new ASN1OctetString(), false);
		} else if (id[0] != ASN1AbstractType.UNIVERSAL) {
			t = new ASN1Opaque();
		} else {
			switch (id[2]) {
			case 1: t = new ASN1Boolean(false); break;
			case 2: t = new ASN1Integer(); break;
			case 3: t = new ASN1BitString(); break;
			case 4: t = new ASN1OctetString(); break;
			case 5: t = new ASN1Null(); break;
			case 6: t = new ASN1ObjectIdentifier(); break;
			case 10: t = new ASN1Enumerated(); break;
			case 12: t = new ASN1UTF8String(); break;
			case 19: t = new ASN1PrintableString(); break;
			case 22: t = new ASN1IA5String(); break;
			case 24: t = new ASN1GeneralizedTime(); break;
			case 16:
				if (id[1] == 1) {
					ASN1Sequence seq = new ASN1Sequence();
					DERDecoder in = new DERDecoder(dec.readElement(ASN1AbstractType.UNIVERSAL, 16, 1, true), null, false);
					while (!in.atEnd()) {
						seq.add(decodeAny(in));
					}
					return seq;
				}
				// a primitive SEQUENCE is not valid DER
				throw new ASN1Exception("Primitive SEQUENCE");
			default: t = new ASN1Opaque(); break;
			}
		}
		t.decode(dec);
		return t;
	}

	/**
	 * Decodes string content, rejecting bytes that are not valid in the charset.
	 */
	static String decodeString(byte[] c, Charset cs) throws ASN1Exception
	{
		try {
			return cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(c)).toString();
		} catch (CharacterCodingException e) {
			throw new ASN1Exception("Bad string encoding");
		}
	}
}
