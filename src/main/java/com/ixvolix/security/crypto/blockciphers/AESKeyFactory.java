package com.ixvolix.security.crypto.blockciphers;

/**
 * SecretKeyFactory "AES": SecretKeySpec of 16, 24 or 32 bytes in and out.
 */
public class AESKeyFactory extends RawKeyFactory {

	public AESKeyFactory() {
		super("AES");
	}

	@Override
	boolean isValidLength(int length) {
		return length == 16 || length == 24 || length == 32;
	}
}
