package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Counter mode (NIST SP 800-38A; also called SIC or ICM): the IV is the first counter block and the
 * whole block counts up as a big-endian number.
 */
public class CTRBlockCipher extends BlockCipher {

	private final BlockCipher cipher;
	private final int blockSize;
	private byte[] iv;
	private final byte[] counter;
	private final byte[] stream;

	public CTRBlockCipher(BlockCipher cipher) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.iv = new byte[blockSize];
		this.counter = new byte[blockSize];
		this.stream = new byte[blockSize];
	}

	@Override
	public String getName() {
		return cipher.getName() + "/CTR";
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public void init(boolean forEncryption, byte[] key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] v = ivOf(params);
		if (v != null && v.length != blockSize)
			throw new InvalidAlgorithmParameterException("IV must be " + blockSize + " bytes");
		this.iv = v != null ? v.clone() : new byte[blockSize];
		cipher.init(true, key, engineParams(params));
		reset();
	}

	@Override
	public void reset() {
		System.arraycopy(iv, 0, counter, 0, blockSize);
		cipher.reset();
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		cipher.processBlock(counter, 0, stream, 0);
		for (int i = 0; i < blockSize; i++)
			out[outOff + i] = (byte) (in[inOff + i] ^ stream[i]);
		for (int i = blockSize - 1; i >= 0 && ++counter[i] == 0; i--)
			;
		return blockSize;
	}
}
