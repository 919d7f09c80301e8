/*
 * Unchecked exception raised when a repeat check or an input-length check fails.
 */
package com.ixvolix.security.crypto.prng;

public class RandomException extends RuntimeException {

	public RandomException(String message) {
		super(message);
	}

	public RandomException() {
	}

}
