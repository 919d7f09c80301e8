package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.paddings.BlockCipherPadding;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Buffers input for a block cipher (an engine or a mode), processes whole blocks and pads the last
 * one. The cipher must be initialised before {@link #init(boolean)}.
 */
public class BufferedBlockCipher {

	private final BlockCipher cipher;
	private final BlockCipherPadding padding;
	private final int padSize;
	private final boolean partialBlockOK;
	private final int unit;
	private byte[] buf;
	private int bufLen;
	private long count;
	private boolean forEncryption;

	/** A buffer without padding; the input must be whole blocks. */
	public BufferedBlockCipher(BlockCipher cipher) {
		this(cipher, null, cipher.getBlockSize(), false);
	}

	/**
	 * @param cipher the engine or mode; its block size is the unit processed.
	 * @param padding the padding, or null for none.
	 * @param padSize the length the padding fills up to (the engine's block size).
	 * @param partialBlockOK true for stream modes (CFB, OFB, CTR), which may end on a part block.
	 */
	public BufferedBlockCipher(BlockCipher cipher, BlockCipherPadding padding, int padSize, boolean partialBlockOK) {
		this.cipher = cipher;
		this.padding = padding;
		this.padSize = padSize;
		this.partialBlockOK = partialBlockOK;
		this.unit = cipher.getBlockSize();
		this.buf = new byte[2 * (padSize + unit)];
	}

	/** Starts a message in the given direction. */
	public void init(boolean forEncryption) {
		this.forEncryption = forEncryption;
		reset();
	}

	/** Drops buffered input and resets the cipher. */
	public void reset() {
		bufLen = 0;
		count = 0;
		cipher.reset();
	}

	/** @return the bytes to keep back for the final block. */
	private int holdBack() {
		return !forEncryption && padding != null ? padSize : 0;
	}

	private int ready(int total) {
		int avail = total - holdBack();
		return avail > 0 ? avail - avail % unit : 0;
	}

	/** @return the most bytes {@link #processBytes} can give for len more input bytes. */
	public int getUpdateOutputSize(int len) {
		return ready(bufLen + len);
	}

	/** @return the most bytes processBytes and doFinal can give for len more input bytes. */
	public int getOutputSize(int len) {
		int total = bufLen + len;
		return forEncryption && padding != null ? total + padSize : total;
	}

	public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
		if (bufLen + len > buf.length)
			buf = java.util.Arrays.copyOf(buf, Math.max(2 * buf.length, bufLen + len));
		if (len > 0)
			System.arraycopy(in, inOff, buf, bufLen, len);
		bufLen += len;
		int n = ready(bufLen);
		for (int i = 0; i < n; i += unit)
			cipher.processBlock(buf, i, out, outOff + i);
		System.arraycopy(buf, n, buf, 0, bufLen - n);
		bufLen -= n;
		count += n;
		return n;
	}

	/**
	 * Processes what is buffered, adding or checking the padding, and resets.
	 *
	 * @return the number of bytes written.
	 */
	public int doFinal(byte[] out, int outOff) throws IllegalBlockSizeException, BadPaddingException {
		try {
			if (forEncryption && padding != null) {
				int r = (int) ((count + bufLen) % padSize);
				byte[] block = new byte[padSize];
				padding.addPadding(block, r);
				if (bufLen - r + padSize > buf.length)
					buf = java.util.Arrays.copyOf(buf, bufLen - r + padSize);
				System.arraycopy(block, r, buf, bufLen, padSize - r);
				bufLen += padSize - r;
			}
			if (!forEncryption && padding != null && (count + bufLen) % padSize != 0)
				throw new IllegalBlockSizeException("Input length not a multiple of " + padSize);
			int whole = bufLen - bufLen % unit;
			byte[] processed = new byte[bufLen];
			for (int i = 0; i < whole; i += unit)
				cipher.processBlock(buf, i, processed, i);
			if (whole < bufLen) {
				if (!partialBlockOK)
					throw new IllegalBlockSizeException("Input length not a multiple of " + unit);
				byte[] a = new byte[unit];
				byte[] b = new byte[unit];
				System.arraycopy(buf, whole, a, 0, bufLen - whole);
				cipher.processBlock(a, 0, b, 0);
				System.arraycopy(b, 0, processed, whole, bufLen - whole);
			}
			int n = bufLen;
			if (!forEncryption && padding != null && n > 0) {
				byte[] last = new byte[padSize];
				System.arraycopy(processed, n - padSize, last, 0, padSize);
				n -= padding.padCount(last);
			}
			System.arraycopy(processed, 0, out, outOff, n);
			return n;
		} finally {
			reset();
		}
	}
}
