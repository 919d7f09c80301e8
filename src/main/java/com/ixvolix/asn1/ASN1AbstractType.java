package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Base of the ASN.1 types other than the SEQUENCE family. A plain type writes one element
 * from the content octets its subclass gives, under its universal tag.
 */
public abstract class ASN1AbstractType implements ASN1Type
{
	static final int UNIVERSAL = 0x00;
	static final int CONTEXT = 0x80;

	private boolean optional_;
	boolean explicit_ = true;

	public boolean isOptional()
	{
		return optional_;
	}

	public void setOptional(boolean optional)
	{
		optional_ = optional;
	}

	public void setExplicit(boolean explicit)
	{
		explicit_ = explicit;
	}

	int tagClass()
	{
		return UNIVERSAL;
	}

	boolean isConstructed()
	{
		return false;
	}

	/**
	 * Whether an element with this identifier decodes into this type.
	 */
	boolean isType(int tagClass, int tag)
	{
		return tagClass == tagClass() && tag == getTag();
	}

	/**
	 * Returns the content octets of the encoding.
	 */
	byte[] getContent() throws ASN1Exception, IOException
	{
		throw new ASN1Exception("Cannot encode " + getClass().getName());
	}

	/**
	 * Takes the value from the content octets of an encoding.
	 */
	void setContent(byte[] content) throws ASN1Exception, IOException
	{
		throw new ASN1Exception("Cannot decode " + getClass().getName());
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		enc.writeElement(tagClass(), isConstructed(), getTag(), getContent(), explicit_);
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		setContent(dec.readElement(tagClass(), getTag(), isConstructed() ? 1 : 0, explicit_));
	}

	/**
	 * Returns the DER encoding.
	 */
	public byte[] getEncoded() throws IOException
	{
		try {
			return ASN1Tools.encode(this);
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return Objects.deepEquals(getValue(), ((ASN1AbstractType) o).getValue());
	}

	public int hashCode()
	{
		return Arrays.deepHashCode(new Object[] { getValue() });
	}

	public String toString()
	{
		return String.valueOf(getValue());
	}
}
