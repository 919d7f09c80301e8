package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;
import com.ixvolix.security.crypto.paddings.ISO7816d4Padding;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CBC-MAC (ISO/IEC 9797-1 MAC algorithm 1): the message is encrypted in CBC mode with a zero IV and
 * the MAC is the leading macBits of the last block. Without a padding the last part block is filled
 * with zeros (an empty message becomes one zero block); with ISO7816d4Padding (padding method 2)
 * 0x80 and zeros are always added. The key goes to the engine with the Mac's parameters (e.g. an
 * RC2ParameterSpec).
 */
public class CBCBlockCipherMac implements MacEngine {

	private final BlockCipher cipher;
	private final int blockSize;
	private final int macLength;
	private final ISO7816d4Padding padding;
	private final byte[] chain;
	private final byte[] buf;
	private int bufOff;

	/** A MAC of a whole block. */
	public CBCBlockCipherMac(BlockCipher cipher) {
		this(cipher, cipher.getBlockSize() * 8);
	}

	/** @param macBits the MAC length in bits, a multiple of 8 up to the block size. */
	public CBCBlockCipherMac(BlockCipher cipher, int macBits) {
		this(cipher, macBits, null);
	}

	public CBCBlockCipherMac(BlockCipher cipher, int macBits, ISO7816d4Padding padding) {
		if (macBits % 8 != 0 || macBits < 8 || macBits > cipher.getBlockSize() * 8)
			throw new IllegalArgumentException("MAC size must be a multiple of 8 up to the block size");
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.macLength = macBits / 8;
		this.padding = padding;
		this.chain = new byte[blockSize];
		this.buf = new byte[blockSize];
	}

	public int getMacLength() {
		return macLength;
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
		update(new byte[] { in }, 0, 1);
	}

	public void update(byte[] in, int off, int len) {
		for (int i = 0; i < len; i++) {
			if (bufOff == blockSize) {
				step();
			}
			buf[bufOff++] = in[off + i];
		}
	}

	/** Adds the full buffer to the chain. */
	private void step() {
		for (int j = 0; j < blockSize; j++)
			chain[j] ^= buf[j];
		cipher.processBlock(chain, 0, chain, 0);
		bufOff = 0;
	}

	public int doFinal(byte[] out, int off) {
		if (padding != null) {
			if (bufOff == blockSize)
				step();
			padding.addPadding(buf, bufOff);
		} else {
			for (int i = bufOff; i < blockSize; i++)
				buf[i] = 0;
		}
		bufOff = blockSize;
		step();
		System.arraycopy(chain, 0, out, off, macLength);
		reset();
		return macLength;
	}

	public void reset() {
		java.util.Arrays.fill(chain, (byte) 0);
		bufOff = 0;
	}
}
