package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Cipher Block Chaining mode (NIST SP 800-38A) over a block cipher engine. The IV comes from the
 * parameters given to init; without one it is all zero.
 */
public class CBCBlockCipher extends BlockCipher {

	private final BlockCipher cipher;
	private final int blockSize;
	private byte[] iv;
	private byte[] chain;
	private boolean forEncryption;

	public CBCBlockCipher(BlockCipher cipher) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.iv = new byte[blockSize];
		this.chain = new byte[blockSize];
	}

	@Override
	public String getName() {
		return cipher.getName() + "/CBC";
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
		this.forEncryption = forEncryption;
		cipher.init(forEncryption, key, engineParams(params));
		reset();
	}

	@Override
	public void reset() {
		System.arraycopy(iv, 0, chain, 0, blockSize);
		cipher.reset();
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		if (forEncryption) {
			for (int i = 0; i < blockSize; i++)
				chain[i] ^= in[inOff + i];
			cipher.processBlock(chain, 0, chain, 0);
			System.arraycopy(chain, 0, out, outOff, blockSize);
		} else {
			byte[] c = new byte[blockSize];
			System.arraycopy(in, inOff, c, 0, blockSize);
			cipher.processBlock(c, 0, out, outOff);
			for (int i = 0; i < blockSize; i++)
				out[outOff + i] ^= chain[i];
			chain = c;
		}
		return blockSize;
	}
}
