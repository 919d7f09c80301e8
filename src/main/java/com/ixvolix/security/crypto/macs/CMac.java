package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CMAC (NIST SP 800-38B; AES-CMAC of RFC 4493) over a 64 or 128 bit block cipher. The MAC is the
 * leading bits of the tag: as many as the size given, at most a whole block.
 */
public class CMac extends ChainingMac {

	private final byte[] k1;
	private final byte[] k2;

	/** A MAC of a whole block. */
	public CMac(BlockCipher cipher) {
		this(cipher, cipher.getBlockSize() * 8);
	}

	/** @param macBits the MAC length in bits, a multiple of 8; more than a block gives a block. */
	public CMac(BlockCipher cipher, int macBits) {
		super(cipher, Math.min(macBits / 8, cipher.getBlockSize()));
		if (blockSize != 8 && blockSize != 16)
			throw new IllegalArgumentException("CMAC needs a 64 or 128 bit block cipher");
		if (macBits % 8 != 0 || macBits < 8)
			throw new IllegalArgumentException("MAC size must be a multiple of 8");
		this.k1 = new byte[blockSize];
		this.k2 = new byte[blockSize];
	}

	/** The doubling in GF(2^b) of SP 800-38B section 6.1. */
	private void dbl(byte[] in, byte[] out) {
		int carry = 0;
		for (int i = blockSize - 1; i >= 0; i--) {
			int b = in[i] & 0xff;
			out[i] = (byte) ((b << 1) | carry);
			carry = b >>> 7;
		}
		if ((in[0] & 0x80) != 0)
			out[blockSize - 1] ^= blockSize == 16 ? 0x87 : 0x1b;
	}

	@Override
	public void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
		InvalidAlgorithmParameterException {
		super.init(key, params);
		byte[] l = new byte[blockSize];
		cipher.processBlock(l, 0, l, 0);
		dbl(l, k1);
		dbl(k1, k2);
	}

	public int doFinal(byte[] out, int off) {
		byte[] sub = k1;
		if (bufOff < blockSize) {
			buf[bufOff] = (byte) 0x80;
			for (int i = bufOff + 1; i < blockSize; i++)
				buf[i] = 0;
			sub = k2;
		}
		for (int j = 0; j < blockSize; j++)
			chain[j] ^= buf[j] ^ sub[j];
		cipher.processBlock(chain, 0, chain, 0);
		System.arraycopy(chain, 0, out, off, macLength);
		reset();
		return macLength;
	}
}
