package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CFB8-MAC: the message is encrypted in 8-bit cipher feedback mode with a zero IV; the MAC is the
 * encryption of the final shift register (the last block of IV || cipher text), a whole block. The
 * key goes to the engine with the Mac's parameters (e.g. an RC2ParameterSpec).
 */
public class CFBBlockCipherMac implements MacEngine {

	private final BlockCipher cipher;
	private final int blockSize;
	private final byte[] register;
	private final byte[] stream;

	public CFBBlockCipherMac(BlockCipher cipher) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.register = new byte[blockSize];
		this.stream = new byte[blockSize];
	}

	public int getMacLength() {
		return blockSize;
	}

	public void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
		InvalidAlgorithmParameterException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("No key bytes");
		cipher.init(true, k, params);
		reset();
	}

	public void update(byte in) {
		cipher.processBlock(register, 0, stream, 0);
		System.arraycopy(register, 1, register, 0, blockSize - 1);
		register[blockSize - 1] = (byte) (in ^ stream[0]);
	}

	public void update(byte[] in, int off, int len) {
		for (int i = 0; i < len; i++)
			update(in[off + i]);
	}

	public int doFinal(byte[] out, int off) {
		cipher.processBlock(register, 0, stream, 0);
		System.arraycopy(stream, 0, out, off, blockSize);
		reset();
		return blockSize;
	}

	public void reset() {
		java.util.Arrays.fill(register, (byte) 0);
	}

	public void copyTo(MacEngine other) {
		System.arraycopy(register, 0, ((CFBBlockCipherMac) other).register, 0, blockSize);
	}
}
