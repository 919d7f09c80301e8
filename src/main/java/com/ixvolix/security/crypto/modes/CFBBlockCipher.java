package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Cipher Feedback mode (NIST SP 800-38A) with an s-bit segment; the segment is this mode's block.
 * The engine always encrypts.
 */
public class CFBBlockCipher extends BlockCipher {

	private final BlockCipher cipher;
	private final int blockSize;
	private final int segment;
	private byte[] iv;
	private final byte[] register;
	private final byte[] stream;
	private boolean forEncryption;

	/** @param bits the segment size in bits, a multiple of 8 up to the engine's block. */
	public CFBBlockCipher(BlockCipher cipher, int bits) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.segment = bits / 8;
		this.iv = new byte[blockSize];
		this.register = new byte[blockSize];
		this.stream = new byte[blockSize];
	}

	@Override
	public String getName() {
		return cipher.getName() + "/CFB" + (segment * 8);
	}

	@Override
	public int getBlockSize() {
		return segment;
	}

	@Override
	public void init(boolean forEncryption, byte[] key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] v = ivOf(params);
		if (v != null && v.length != blockSize)
			throw new InvalidAlgorithmParameterException("IV must be " + blockSize + " bytes");
		this.iv = v != null ? v.clone() : new byte[blockSize];
		this.forEncryption = forEncryption;
		cipher.init(true, key, engineParams(params));
		reset();
	}

	@Override
	public void reset() {
		System.arraycopy(iv, 0, register, 0, blockSize);
		cipher.reset();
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
