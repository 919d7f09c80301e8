package com.ixvolix.security.crypto.pkcs.pkcs1;

/**
 * Exception for PKCS#1 errors.
 */
public final class PKCS1Exception extends Exception {

	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a {@link PKCS1Exception} object with the specified detail message.
	 * 
	 * @param msg The detail message.
	 */
	public PKCS1Exception(String msg) {
		// This is a checked exception, so callers must catch or declare it; it carries only a
		// message.
		super(msg);
	}
}
