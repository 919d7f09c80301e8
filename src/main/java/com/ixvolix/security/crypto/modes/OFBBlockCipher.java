package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

/**
 * Output Feedback mode (NIST SP 800-38A) with an s-bit segment; the segment is this mode's block.
 */
public class OFBBlockCipher extends SegmentBlockCipher {

	/** @param bits the segment size in bits, a multiple of 8 up to the engine's block. */
	public OFBBlockCipher(BlockCipher cipher, int bits) {
		super(cipher, "OFB", bits);
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		cipher.processBlock(register, 0, stream, 0);
		System.arraycopy(register, segment, register, 0, blockSize - segment);
		System.arraycopy(stream, 0, register, blockSize - segment, segment);
		for (int i = 0; i < segment; i++)
			out[outOff + i] = (byte) (in[inOff + i] ^ stream[i]);
		return segment;
	}
}
