package com.ixvolix.security.crypto.math.ec;

/**
 * Base of the finite field arithmetic exceptions. Unchecked, since the field arithmetic is called
 * without throws clauses.
 */
public class GFException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public GFException()
	{
		super();
	}

	public GFException(String message)
	{
		super(message);
	}
}
