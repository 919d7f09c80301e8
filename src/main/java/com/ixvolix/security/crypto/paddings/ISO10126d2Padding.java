package com.ixvolix.security.crypto.paddings;

import com.ixvolix.security.provider.Registry;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * ISO 10126-2 padding: random bytes, the last one giving the number of bytes added.
 */
public class ISO10126d2Padding implements BlockCipherPadding {

	private SecureRandom random;

	public void init(SecureRandom random) {
		this.random = random;
	}

	public int addPadding(byte[] block, int offset) {
		if (random == null)
			random = Registry.getSecureRandom();
		byte[] r = new byte[block.length - offset];
		random.nextBytes(r);
		System.arraycopy(r, 0, block, offset, r.length);
		block[block.length - 1] = (byte) r.length;
		return r.length;
	}

	public int padCount(byte[] block) throws BadPaddingException {
		int n = block[block.length - 1] & 0xff;
		if (n == 0 || n > block.length)
			throw new BadPaddingException("Bad padding");
		return n;
	}
}
