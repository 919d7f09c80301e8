package com.ixvolix.util;

/**
 * Hexadecimal text of byte arrays and back.
 */
public final class Hex
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private Hex()
	{
	}

	/**
	 * Returns two upper-case hex digits for each byte.
	 */
	public static String encode(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		return sb.toString();
	}

	/**
	 * Returns the hex digits of each byte, the bytes separated by single spaces.
	 */
	public static String encodeWithSpace(byte[] data)
	{
		if (data == null)
			return "null";
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++)
		{
			if (i > 0)
				sb.append(' ');
			sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Parses hex digits of either case; white space is skipped.
	 *
	 * @throws IllegalArgumentException on another character or an odd number of digits
	 */
	public static byte[] decode(String text)
	{
		StringBuilder digits = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (!Character.isWhitespace(c))
				digits.append(c);
		}
		if (digits.length() % 2 != 0)
			throw new IllegalArgumentException("Odd number of hex digits");
		byte[] out = new byte[digits.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			int hi = Character.digit(digits.charAt(2 * i), 16);
			int lo = Character.digit(digits.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("Not a hex digit in " + text);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
