/*
 * Wraps a BigInteger; encoding writes its minimal two's complement bytes, and decoding rejects
 * octets DER would not produce.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER.
 */
public class ASN1Integer extends ASN1AbstractType
{
	private BigInteger value_;

	public ASN1Integer()
	{
	}

	public ASN1Integer(int value)
	{
		value_ = BigInteger.valueOf(value);
	}

	public ASN1Integer(BigInteger value)
	{
		value_ = value;
	}

	/**
	 * @param value the two's complement big-endian value
	 */
	public ASN1Integer(byte[] value)
	{
		value_ = new BigInteger(value);
	}

	/**
	 * @param signum -1, 0 or 1
	 * @param magnitude the big-endian magnitude
	 */
	public ASN1Integer(int signum, byte[] magnitude)
	{
		value_ = new BigInteger(signum, magnitude);
	}

	public int getTag()
	{
		return 2;
	}

	public Object getValue()
	{
		return value_;
	}

	public BigInteger getBigInteger()
	{
		return value_;
	}

	public void setBigInteger(BigInteger value)
	{
		value_ = value;
	}

	byte[] getContent() throws ASN1Exception
	{
		if (value_ == null) {
			throw new ASN1Exception("INTEGER without a value");
		}
		return value_.toByteArray();
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		if (c.length == 0) {
			throw new ASN1Exception("Empty INTEGER");
		}
		// A leading 0x00 before a byte with a clear high bit, or 0xFF before one with it set, is
		// redundant: 00 7F is just 7F (127) and FF 80 just 80 (-128), while 00 80 is needed for
		// 128.
		if (c.length > 1 && ((c[0] == 0 && c[1] >= 0) || (c[0] == -1 && c[1] < 0))) {
			throw new ASN1Exception("Non-minimal INTEGER");
		}
		value_ = new BigInteger(c);
	}
}
