package com.ixvolix.security.crypto.math.ec;

/**
 * Exception class to handle Element arithmetic with Elements from different fields
 */
class DifferentFieldsException extends GFException {

	/*
	 * Diagnostic string
	 */
	private static final String diagnostic = "Cannot combine elements from different fields";


	/*
	 * Constructor
	 */
	public DifferentFieldsException()
	{
		// The message is the diagnostic alone.
		super(diagnostic);
	}

	/*
	 * Constructor with the passed detail appended to the diagnostic in its message
	 * 
	 * @param		detail		The detail from the subclass to be added to the 
	 *							message 
	 */
	public DifferentFieldsException(String detail)
	{
		// The message reads the diagnostic, then ": ", then the detail.
		super( diagnostic+": "+detail );
	}
}
