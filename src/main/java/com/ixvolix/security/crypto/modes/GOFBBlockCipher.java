package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.blockciphers.BlockCipher;

/**
 * The counter mode "gamma" of GOST 28147-89 (section 3): the IV is encrypted once into N3 (low
 * word, first four bytes little-endian) and N4; for each block N3 += C2 mod 2^32, N4 += C1 mod
 * (2^32 - 1), and the encryption of (N3, N4) is the gamma.
 */
public class GOFBBlockCipher extends IVBlockCipher {

	private static final int C1 = 0x01010104;
	private static final int C2 = 0x01010101;

	private int n3;
	private int n4;
	private boolean first;
	private final byte[] block = new byte[8];
	private final byte[] gamma = new byte[8];

	public GOFBBlockCipher(BlockCipher cipher) {
		super(cipher, false);
		if (blockSize != 8)
			throw new IllegalArgumentException("GOST counter mode needs a 64 bit block");
	}

	@Override
	public String getName() {
		return cipher.getName() + "/GCTR";
	}

	@Override
	public void reset() {
		first = true;
		cipher.reset();
	}

	private static int get(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static void put(int v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		if (first) {
			cipher.processBlock(iv, 0, block, 0);
			n3 = get(block, 0);
			n4 = get(block, 4);
			first = false;
		}
		n3 += C2;
		long s = (n4 & 0xffffffffL) + C1;
		n4 = (int) (s > 0xffffffffL ? s - 0xffffffffL : s);
		put(n3, block, 0);
		put(n4, block, 4);
		cipher.processBlock(block, 0, gamma, 0);
		for (int i = 0; i < 8; i++)
			out[outOff + i] = (byte) (in[inOff + i] ^ gamma[i]);
		return 8;
	}
}
