package com.ixvolix.util;

import java.util.Arrays;

/**
 * Helpers for byte arrays.
 */
public final class ByteUtils
{
	private ByteUtils()
	{
	}

	/**
	 * Compares contents; two null arrays are equal.
	 */
	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	/**
	 * Returns a copy, or null for null.
	 */
	public static byte[] clone(byte[] a)
	{
		return a == null ? null : a.clone();
	}

	/**
	 * Returns a followed by b.
	 */
	public static byte[] concatenate(byte[] a, byte[] b)
	{
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/**
	 * Returns the bytes from start up to, not including, end.
	 */
	public static byte[] subArray(byte[] a, int start, int end)
	{
		return Arrays.copyOfRange(a, start, end);
	}

	/**
	 * Widens each byte to one char (0 to 255).
	 */
	public static char[] toCharArray(byte[] a)
	{
		char[] out = new char[a.length];
		for (int i = 0; i < a.length; i++)
			out[i] = (char) (a[i] & 0xFF);
		return out;
	}

	/**
	 * Returns lower-case hex digits.
	 */
	public static String toHexString(byte[] a)
	{
		return toHexString(a, "", "");
	}

	/**
	 * Returns the prefix followed by the hex digits of each byte, separated by the separator.
	 */
	public static String toHexString(byte[] a, String prefix, String separator)
	{
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < a.length; i++)
		{
			if (i > 0)
				sb.append(separator);
			sb.append(Character.forDigit((a[i] >> 4) & 0x0F, 16)).append(Character.forDigit(a[i] & 0x0F, 16));
		}
		return sb.toString();
	}
}
