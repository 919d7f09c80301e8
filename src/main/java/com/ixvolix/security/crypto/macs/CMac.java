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
public class CMac implements MacEngine {

	private final BlockCipher cipher;
	private final int blockSize;
	private final int macLength;
	private final byte[] k1;
	private final byte[] k2;
	private final byte[] chain;
	private final byte[] buf;
	private int bufOff;

	/** A MAC of a whole block. */
	public CMac(BlockCipher cipher) {
		this(cipher, cipher.getBlockSize() * 8);
	}

	/** @param macBits the MAC length in bits, a multiple of 8; more than a block gives a block. */
	public CMac(BlockCipher cipher, int macBits) {
		if (cipher.getBlockSize() != 8 && cipher.getBlockSize() != 16)
			throw new IllegalArgumentException("CMAC needs a 64 or 128 bit block cipher");
		if (macBits % 8 != 0 || macBits < 8)
			throw new IllegalArgumentException("MAC size must be a multiple of 8");
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.macLength = Math.min(macBits / 8, blockSize);
		this.k1 = new byte[blockSize];
		this.k2 = new byte[blockSize];
		this.chain = new byte[blockSize];
		this.buf = new byte[blockSize];
	}

	public int getMacLength() {
		return macLength;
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

	public void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
		InvalidAlgorithmParameterException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("No key bytes");
		cipher.init(true, k, params);
		byte[] l = new byte[blockSize];
		cipher.processBlock(l, 0, l, 0);
		dbl(l, k1);
		dbl(k1, k2);
		reset();
	}

	public void update(byte in) {
		update(new byte[] { in }, 0, 1);
	}

	public void update(byte[] in, int off, int len) {
		for (int i = 0; i < len; i++) {
			if (bufOff == blockSize) {
				for (int j = 0; j < blockSize; j++)
					chain[j] ^= buf[j];
				cipher.processBlock(chain, 0, chain, 0);
				bufOff = 0;
			}
			buf[bufOff++] = in[off + i];
		}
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

	public void reset() {
		java.util.Arrays.fill(chain, (byte) 0);
		bufOff = 0;
	}
}
