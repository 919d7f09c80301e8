/*
 * Holds the shared state of the chaining block-cipher MACs and feeds data into it. update fills
 * buf, and it calls step only when another byte arrives while the buffer is full, so the last
 * block always stays in buf. Subclasses read chain, buf and bufOff in doFinal to finish that
 * block. init must come before update.
 */
package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Common part of CBC-MAC and CMAC: the engine encrypts the chaining value xor each full block of
 * data; the last block stays in the buffer for doFinal.
 */
abstract class ChainingMac implements MacEngine {

	final BlockCipher cipher;
	final int blockSize;
	final int macLength;
	final byte[] chain;
	final byte[] buf;
	/**
	 * Runs from 0 to blockSize; blockSize means a full block is waiting.
	 */
	int bufOff;

	ChainingMac(BlockCipher cipher, int macLength) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.macLength = macLength;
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
		// Clearing chain gives the zero IV.
		reset();
	}

	public void update(byte in) {
		update(new byte[] { in }, 0, 1);
	}

	public void update(byte[] in, int off, int len) {
		for (int i = 0; i < len; i++) {
			// Running step late keeps the final block for doFinal: 16 bytes with an 8-byte block
			// leave bytes 8 to 15 in buf with bufOff 8.
			if (bufOff == blockSize) {
				step();
			}
			buf[bufOff++] = in[off + i];
		}
	}

	/** Adds the full buffer to the chain. */
	void step() {
		for (int j = 0; j < blockSize; j++)
			chain[j] ^= buf[j];
		cipher.processBlock(chain, 0, chain, 0);
		bufOff = 0;
	}

	public void reset() {
		// buf is not cleared, since bufOff 0 already marks it empty.
		java.util.Arrays.fill(chain, (byte) 0);
		bufOff = 0;
	}

	public void copyTo(MacEngine other) {
		// other must be a ChainingMac whose arrays hold at least blockSize bytes.
		ChainingMac to = (ChainingMac) other;
		System.arraycopy(chain, 0, to.chain, 0, blockSize);
		System.arraycopy(buf, 0, to.buf, 0, blockSize);
		to.bufOff = bufOff;
	}
}
