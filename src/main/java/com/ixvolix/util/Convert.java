package com.ixvolix.util;

/**
 * Conversions between ints and bytes.
 */
public final class Convert
{
	private Convert()
	{
	}

	/**
	 * Returns the four big-endian bytes of value.
	 */
	public static byte[] integerToBytes(int value)
	{
		byte[] out = new byte[4];
		intToBEndians(value, out, 0);
		return out;
	}

	/**
	 * Writes the four bytes of value big-endian at off.
	 */
	public static void intToBEndians(int value, byte[] out, int off)
	{
		out[off] = (byte) (value >>> 24);
		out[off + 1] = (byte) (value >>> 16);
		out[off + 2] = (byte) (value >>> 8);
		out[off + 3] = (byte) value;
	}

	/**
	 * Reads four big-endian bytes at off.
	 */
	public static int BEndiansToInt(byte[] in, int off)
	{
		return (in[off] & 0xFF) << 24 | (in[off + 1] & 0xFF) << 16 | (in[off + 2] & 0xFF) << 8 | (in[off + 3] & 0xFF);
	}

	/**
	 * Reads four little-endian bytes at off.
	 */
	public static int LEndiansToInt(byte[] in, int off)
	{
		return (in[off + 3] & 0xFF) << 24 | (in[off + 2] & 0xFF) << 16 | (in[off + 1] & 0xFF) << 8 | (in[off] & 0xFF);
	}
}
