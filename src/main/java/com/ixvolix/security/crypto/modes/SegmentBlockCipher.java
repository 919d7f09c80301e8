package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

/**
 * Common part of the feedback modes with an s-bit segment (NIST SP 800-38A): the segment is the
 * mode's block, and each step encrypts the register into a key stream. The engine always encrypts.
 */
abstract class SegmentBlockCipher extends IVBlockCipher {

	private final String mode;
	final int segment;
	final byte[] stream;

	/** @param bits the segment size in bits, a multiple of 8 up to the engine's block. */
	SegmentBlockCipher(BlockCipher cipher, String mode, int bits) {
		super(cipher, false);
		this.mode = mode;
		this.segment = bits / 8;
		this.stream = new byte[blockSize];
	}

	@Override
	public String getName() {
		return cipher.getName() + "/" + mode + (segment * 8);
	}

	@Override
	public int getBlockSize() {
		return segment;
	}
}
