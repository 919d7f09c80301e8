package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

/**
 * Counter mode (NIST SP 800-38A; also called SIC or ICM): the IV is the first counter block and the
 * whole block counts up as a big-endian number.
 */
public class CTRBlockCipher extends IVBlockCipher {

	private final byte[] stream;

	public CTRBlockCipher(BlockCipher cipher) {
		super(cipher, false);
		this.stream = new byte[blockSize];
	}

	@Override
	public String getName() {
		return cipher.getName() + "/CTR";
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		cipher.processBlock(register, 0, stream, 0);
		for (int i = 0; i < blockSize; i++)
			out[outOff + i] = (byte) (in[inOff + i] ^ stream[i]);
		for (int i = blockSize - 1; i >= 0 && ++register[i] == 0; i--)
			;
		return blockSize;
	}
}
