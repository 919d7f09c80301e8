/*
 * Package-private NoSuchAlgorithmException for a requested mode that is not found.
 */
package com.ixvolix.security.crypto.modes;

import java.security.NoSuchAlgorithmException;

/**
 * No Such Mode
 */
class NoSuchModeException extends NoSuchAlgorithmException {

	public NoSuchModeException(String message) {
		super(message);
	}
}
