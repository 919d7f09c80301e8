/*
 * NULL carries no value: it encodes to empty content, and decoding accepts only empty content.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

/**
 * ASN.1 NULL.
 */
public class ASN1Null extends ASN1AbstractType
{
	public ASN1Null()
	{
	}

	public int getTag()
	{
		return 5;
	}

	/**
	 * With the value always null, the inherited equals treats any two instances as equal.
	 */
	public Object getValue()
	{
		return null;
	}

	byte[] getContent()
	{
		return new byte[0];
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		if (c.length != 0) {
			throw new ASN1Exception("NULL with content");
		}
	}

	public String toString()
	{
		return "NULL";
	}
}
