/*
 * Checked exception, with an optional message, signalling a bad name.
 */
package com.ixvolix.asn1.x501;

public class BadNameException extends Exception 
{
	public BadNameException()
	{
		super();
	}

	public BadNameException(String msg)
	{
		super(msg);
	}
}
