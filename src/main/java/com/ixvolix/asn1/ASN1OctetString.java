package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.util.Hex;

import java.io.IOException;

/**
 * ASN.1 OCTET STRING. Under an implicit tag it also holds the content of a constructed element
 * (as an open type gives it), and writes it back in that form.
 */
public class ASN1OctetString extends ASN1AbstractType
{
	private byte[] value_;
	private boolean constructed_;

	public ASN1OctetString()
	{
	}

	public ASN1OctetString(byte[] value)
	{
		value_ = value;
	}

	public int getTag()
	{
		return 4;
	}

	public Object getValue()
	{
		return value_;
	}

	public byte[] getByteArray()
	{
		return value_;
	}

	public void setByteArray(byte[] value)
	{
		value_ = value;
	}

	boolean isConstructed()
	{
		return constructed_;
	}

	byte[] getContent() throws ASN1Exception
	{
		if (value_ == null) {
			throw new ASN1Exception("OCTET STRING without a value");
		}
		return value_;
	}

	void setContent(byte[] c)
	{
		value_ = c;
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		value_ = dec.readElement(tagClass(), getTag(), explicit_ ? 0 : -1, explicit_);
		constructed_ = dec.lastConstructed();
	}

	public String toString()
	{
		return value_ == null ? "null" : Hex.encode(value_);
	}
}
