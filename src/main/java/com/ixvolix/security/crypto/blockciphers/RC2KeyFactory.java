package com.ixvolix.security.crypto.blockciphers;

/**
 * SecretKeyFactory "RC2": SecretKeySpec of 1 to 128 bytes in and out.
 */
public class RC2KeyFactory extends RawKeyFactory {

	public RC2KeyFactory() {
		super("RC2");
	}

	@Override
	boolean isValidLength(int length) {
		return length >= 1 && length <= 128;
	}
}
