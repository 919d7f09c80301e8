package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

/**
 * Cipher Block Chaining mode (NIST SP 800-38A) over a block cipher engine. The IV comes from the
 * parameters given to init; without one it is all zero.
 */
public class CBCBlockCipher extends IVBlockCipher {

	public CBCBlockCipher(BlockCipher cipher) {
		super(cipher, true);
	}

	@Override
	public String getName() {
		return cipher.getName() + "/CBC";
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		if (forEncryption) {
			for (int i = 0; i < blockSize; i++)
				register[i] ^= in[inOff + i];
			cipher.processBlock(register, 0, register, 0);
			System.arraycopy(register, 0, out, outOff, blockSize);
		} else {
			byte[] c = new byte[blockSize];
			System.arraycopy(in, inOff, c, 0, blockSize);
			cipher.processBlock(c, 0, out, outOff);
			for (int i = 0; i < blockSize; i++)
				out[outOff + i] ^= register[i];
			register = c;
		}
		return blockSize;
	}
}
