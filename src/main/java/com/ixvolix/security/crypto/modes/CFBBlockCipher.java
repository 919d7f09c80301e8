package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

/**
 * Cipher Feedback mode (NIST SP 800-38A) with an s-bit segment; the segment is this mode's block.
 * The engine always encrypts.
 */
public class CFBBlockCipher extends SegmentBlockCipher {

	/** @param bits the segment size in bits, a multiple of 8 up to the engine's block. */
	public CFBBlockCipher(BlockCipher cipher, int bits) {
		super(cipher, "CFB", bits);
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		cipher.processBlock(register, 0, stream, 0);
		System.arraycopy(register, segment, register, 0, blockSize - segment);
		for (int i = 0; i < segment; i++) {
			byte c = forEncryption ? (byte) (in[inOff + i] ^ stream[i]) : in[inOff + i];
			out[outOff + i] = (byte) (in[inOff + i] ^ stream[i]);
			register[blockSize - segment + i] = c;
		}
		return segment;
	}
}
