package com.ixvolix.util;

import java.math.BigInteger;

/**
 * Conversions between non-negative BigIntegers and unsigned big-endian byte arrays.
 */
public final class BigIntegers
{
	private BigIntegers()
	{
	}

	/**
	 * Returns the magnitude of a non-negative value without the sign byte BigInteger adds when the
	 * top bit is set.
	 */
	public static byte[] asUnsignedByteArray(BigInteger value)
	{
		byte[] bytes = value.toByteArray();
		if (bytes[0] == 0 && bytes.length > 1)
		{
			byte[] tmp = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, tmp, 0, tmp.length);
			return tmp;
		}
		return bytes;
	}

	/**
	 * Reads the bytes as an unsigned big-endian number.
	 */
	public static BigInteger fromUnsignedByteArray(byte[] buf)
	{
		return new BigInteger(1, buf);
	}

	/**
	 * Reads len bytes from off as an unsigned big-endian number.
	 */
	public static BigInteger fromUnsignedByteArray(byte[] buf, int off, int len)
	{
		byte[] mag = new byte[len];
		System.arraycopy(buf, off, mag, 0, len);
		return new BigInteger(1, mag);
	}
}
