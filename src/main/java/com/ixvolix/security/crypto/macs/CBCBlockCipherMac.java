package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;
import com.ixvolix.security.crypto.paddings.ISO7816d4Padding;

/**
 * CBC-MAC (ISO/IEC 9797-1 MAC algorithm 1): the message is encrypted in CBC mode with a zero IV and
 * the MAC is the leading macBits of the last block. Without a padding the last part block is filled
 * with zeros (an empty message becomes one zero block); with ISO7816d4Padding (padding method 2)
 * 0x80 and zeros are always added. The key goes to the engine with the Mac's parameters (e.g. an
 * RC2ParameterSpec).
 */
public class CBCBlockCipherMac extends ChainingMac {

	private final ISO7816d4Padding padding;

	/** A MAC of a whole block. */
	public CBCBlockCipherMac(BlockCipher cipher) {
		this(cipher, cipher.getBlockSize() * 8);
	}

	/** @param macBits the MAC length in bits, a multiple of 8 up to the block size. */
	public CBCBlockCipherMac(BlockCipher cipher, int macBits) {
		this(cipher, macBits, null);
	}

	public CBCBlockCipherMac(BlockCipher cipher, int macBits, ISO7816d4Padding padding) {
		super(cipher, macBits / 8);
		if (macBits % 8 != 0 || macBits < 8 || macBits > blockSize * 8)
			throw new IllegalArgumentException("MAC size must be a multiple of 8 up to the block size");
		this.padding = padding;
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
}
