package com.ixvolix.security.crypto.paddings;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * PKCS #7 padding (RFC 5652 section 6.3; PKCS #5 padding for 8 byte blocks): n bytes of value n.
 */
public class PKCS7Padding implements BlockCipherPadding {

	public void init(SecureRandom random) {
	}

	public int addPadding(byte[] block, int offset) {
		byte n = (byte) (block.length - offset);
		for (int i = offset; i < block.length; i++)
			block[i] = n;
		return block.length - offset;
	}

	public int padCount(byte[] block) throws BadPaddingException {
		int n = block[block.length - 1] & 0xff;
		boolean bad = n == 0 || n > block.length;
		for (int i = 1; !bad && i <= n; i++)
			bad = (block[block.length - i] & 0xff) != n;
		if (bad)
			throw new BadPaddingException("Bad padding");
		return n;
	}
}
