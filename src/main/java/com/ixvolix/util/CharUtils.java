package com.ixvolix.util;

/**
 * Helpers for char arrays.
 */
public final class CharUtils
{
	private CharUtils()
	{
	}

	/**
	 * Returns a copy, or null for null.
	 */
	public static char[] clone(char[] a)
	{
		return a == null ? null : a.clone();
	}

	/**
	 * Narrows each char to its low byte; the inverse of ByteUtils.toCharArray.
	 */
	public static byte[] toByteArray(char[] a)
	{
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++)
			out[i] = (byte) a[i];
		return out;
	}
}
