package com.ixvolix.util;

/**
 * Base64 (RFC 4648) text of byte arrays and back.
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * Decodes Base64 text; line breaks and other white space are skipped.
	 *
	 * @throws IllegalArgumentException if the text is not Base64
	 */
	public static byte[] decode(String text)
	{
		return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
	}

	/**
	 * Encodes bytes as one line of Base64 text.
	 */
	public static String encodeBytes(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
