package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Common part of the modes with an IV of one engine block: init checks and keeps the IV (all zero
 * without one) and keys the engine; reset loads the IV into the register (the chaining value,
 * shift register or counter).
 */
abstract class IVBlockCipher extends BlockCipher {

	final BlockCipher cipher;
	final int blockSize;
	/** True if the engine decrypts when the mode does (CBC); else it always encrypts. */
	private final boolean engineDecrypts;
	byte[] iv;
	byte[] register;
	boolean forEncryption;

	IVBlockCipher(BlockCipher cipher, boolean engineDecrypts) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.engineDecrypts = engineDecrypts;
		this.iv = new byte[blockSize];
		this.register = new byte[blockSize];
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
		cipher.init(forEncryption || !engineDecrypts, key, engineParams(params));
		reset();
	}

	@Override
	public void reset() {
		System.arraycopy(iv, 0, register, 0, blockSize);
		cipher.reset();
	}
}
