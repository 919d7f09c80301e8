package com.ixvolix.security.crypto.paddings;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * ISO/IEC 7816-4 padding (also ISO/IEC 9797-1 method 2): one byte 0x80, then zero bytes.
 */
public class ISO7816d4Padding implements BlockCipherPadding {

	public ISO7816d4Padding() {
	}

	public void init(SecureRandom random) {
	}

	public int addPadding(byte[] block, int offset) {
		block[offset] = (byte) 0x80;
		for (int i = offset + 1; i < block.length; i++)
			block[i] = 0;
		return block.length - offset;
	}

	public int padCount(byte[] block) throws BadPaddingException {
		int i = block.length - 1;
		while (i > 0 && block[i] == 0)
			i--;
		if (block[i] != (byte) 0x80)
			throw new BadPaddingException("Bad padding");
		return block.length - i;
	}
}
