/*
 * GFException subtype whose message is a fixed text, optionally followed by a newline and file
 * name.
 */
package com.ixvolix.security.crypto.math.ec;

class NoSuchBasisException extends GFException
{
	private static final String diagnostic = "This extension field does not have a normal basis";

	public NoSuchBasisException()
	{
		super(diagnostic);
	}

	public NoSuchBasisException(String fileName)
	{
		super(diagnostic + ":\n" + fileName);
	}
}
