package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.util.Hex;

import java.io.IOException;

/**
 * An element of any type kept as its encoding and written back verbatim; it is always written
 * with its own tag.
 */
public class ASN1Opaque extends ASN1AbstractType
{
	private byte[] encoding_;

	public ASN1Opaque()
	{
	}

	/**
	 * @param encoding the DER encoding of one element
	 * @throws IllegalArgumentException if it is not one well-formed element
	 */
	public ASN1Opaque(byte[] encoding)
	{
		if (encoding == null) {
			throw new IllegalArgumentException("No encoding");
		}
		try {
			DERDecoder d = new DERDecoder(encoding, null, false);
			d.readEncoding();
			if (!d.atEnd()) {
				throw new ASN1Exception("Data after the element");
			}
		} catch (ASN1Exception | IOException e) {
			throw new IllegalArgumentException("Malformed encoding: " + e.getMessage(), e);
		}
		encoding_ = encoding.clone();
	}

	/**
	 * Returns the tag number of the element, -1 if there is none yet.
	 */
	public int getTag()
	{
		if (encoding_ == null) {
			return -1;
		}
		try {
			return new DERDecoder(encoding_, null, false).peekIdentifier()[2];
		} catch (ASN1Exception | IOException e) {
			return -1;
		}
	}

	/**
	 * Returns the encoding.
	 */
	public Object getValue()
	{
		return encoding_;
	}

	/**
	 * Decodes the element into the matching universal type (see {@link ASN1OpenType}).
	 * @throws IllegalArgumentException if the content is malformed
	 */
	public ASN1Type getInnerType()
	{
		if (encoding_ == null) {
			return null;
		}
		try {
			return ASN1Tools.decodeAny(new DERDecoder(encoding_, null, false));
		} catch (ASN1Exception | IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * An opaque element is always written with its own tag, so this has no effect.
	 */
	public void setExplicit(boolean explicit)
	{
	}

	boolean isType(int tagClass, int tag)
	{
		return true;
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		if (encoding_ == null) {
			throw new ASN1Exception("Opaque element without an encoding");
		}
		enc.writeEncoding(encoding_);
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		encoding_ = dec.readEncoding();
	}

	public byte[] getEncoded()
	{
		return encoding_ == null ? null : encoding_.clone();
	}

	public String toString()
	{
		return encoding_ == null ? "null" : Hex.encode(encoding_);
	}
}
