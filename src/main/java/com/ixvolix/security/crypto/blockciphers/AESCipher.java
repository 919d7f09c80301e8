/*
 * Implements the AES block cipher one 16-byte block at a time. S-box tables are built once at
 * class load from GF(2^8) arithmetic. init expands the key into round keys and records the
 * direction; processBlock then runs the rounds over a copy of the block using those instance
 * fields. processBlock throws IllegalStateException before the first init, and a later init
 * replaces key and direction.
 */
package com.ixvolix.security.crypto.blockciphers;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * AES (FIPS 197) block cipher engine: 16 byte blocks, 16, 24 or 32 byte keys.
 */
public class AESCipher extends BlockCipher {

	/** The key sizes in bytes, ascending. */
	public static final int[] AES_KEYSIZES = { 16, 24, 32 };

	/**
	 * Forward and inverse S-boxes; SI is filled as S is built, so SI[S[x]] == x for every x.
	 */
	private static final byte[] S = new byte[256];
	private static final byte[] SI = new byte[256];

	static {
		// S-box (FIPS 197 section 5.1.1): multiplicative inverse in GF(2^8), then the affine map
		for (int x = 0; x < 256; x++) {
			// Zero has no inverse and keeps inv = 0, so S[0] = 0 ^ 0x63 = 0x63.
			int inv = 0;
			// Brute-force search for the inverse, at most 255 products per x, run once per class
			// load.
			for (int y = 1; y < 256 && x != 0; y++)
				if (mul(x, y) == 1) {
					inv = y;
					break;
				}
			int s = inv;
			// XORs inv rotated left by 1 to 4 bits within the byte, which is the affine map before
			// adding 0x63.
			for (int i = 1; i < 5; i++)
				s ^= ((inv << i) | (inv >>> (8 - i))) & 0xff;
			s ^= 0x63;
			S[x] = (byte) s;
			SI[s] = (byte) x;
		}
	}

	private byte[] roundKeys;
	private int rounds;
	private boolean forEncryption;

	public AESCipher() {
	}

	/** Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
	private static int mul(int a, int b) {
		// Shift-and-add multiply: each set bit of b adds the current a, and a reduced by 0x11b on
		// overflow. Example: a = 0x80 shifted gives 0x100, XOR 0x11b leaves 0x1b.
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0)
				r ^= a;
			a <<= 1;
			if ((a & 0x100) != 0)
				a ^= 0x11b;
			b >>>= 1;
		}
		return r;
	}

	@Override
	public String getName() {
		return "AES";
	}

	@Override
	public int getBlockSize() {
		return 16;
	}

	@Override
	public void init(boolean forEncryption, byte[] key, AlgorithmParameterSpec params) throws InvalidKeyException {
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
			throw new InvalidKeyException("AES key must be 16, 24 or 32 bytes");
		// nk is the key length in 32-bit words: 4, 6 or 8, giving 10, 12 or 14 rounds and 176, 208
		// or 240 round-key bytes.
		int nk = key.length / 4;
		this.rounds = nk + 6;
		byte[] w = new byte[16 * (rounds + 1)];
		System.arraycopy(key, 0, w, 0, key.length);
		int rcon = 1;
		for (int i = nk; i < 4 * (rounds + 1); i++) {
			byte[] t = { w[4 * i - 4], w[4 * i - 3], w[4 * i - 2], w[4 * i - 1] };
			// Every nk-th word is rotated, passed through S and has rcon added to its first byte;
			// rcon doubles in GF(2^8): 1, 2, 4 up to 0x80, then 0x1b.
			if (i % nk == 0) {
				byte b = t[0];
				t[0] = (byte) (S[t[1] & 0xff] ^ rcon);
				t[1] = S[t[2] & 0xff];
				t[2] = S[t[3] & 0xff];
				t[3] = S[b & 0xff];
				rcon = mul(rcon, 2);
			} else if (nk > 6 && i % nk == 4) {
				for (int j = 0; j < 4; j++)
					t[j] = S[t[j] & 0xff];
			}
			for (int j = 0; j < 4; j++)
				w[4 * i + j] = (byte) (w[4 * (i - nk) + j] ^ t[j]);
		}
		this.roundKeys = w;
		this.forEncryption = forEncryption;
	}

	private void addRoundKey(byte[] s, int round) {
		for (int i = 0; i < 16; i++)
			s[i] ^= roundKeys[16 * round + i];
	}

	private static void subBytes(byte[] s, byte[] box) {
		for (int i = 0; i < 16; i++)
			s[i] = box[s[i] & 0xff];
	}

	/** Row r moves left by r columns (right when inverse); byte (r, c) is s[r + 4c]. */
	private static void shiftRows(byte[] s, boolean inverse) {
		// Works from a copy because shifting in place would read bytes already overwritten; row 0
		// is never moved.
		byte[] t = s.clone();
		for (int r = 1; r < 4; r++)
			for (int c = 0; c < 4; c++)
				s[r + 4 * c] = t[r + 4 * ((inverse ? c - r + 4 : c + r) % 4)];
	}

	private static void mixColumns(byte[] s, boolean inverse) {
		// Forward rows use coefficients 2, 3, 1, 1 and inverse rows 14, 11, 13, 9, each row
		// rotating them one place right.
		int a = inverse ? 14 : 2, b = inverse ? 11 : 3, c = inverse ? 13 : 1, d = inverse ? 9 : 1;
		for (int col = 0; col < 4; col++) {
			int s0 = s[4 * col] & 0xff, s1 = s[4 * col + 1] & 0xff, s2 = s[4 * col + 2] & 0xff, s3 = s[4 * col + 3] & 0xff;
			s[4 * col] = (byte) (mul(s0, a) ^ mul(s1, b) ^ mul(s2, c) ^ mul(s3, d));
			s[4 * col + 1] = (byte) (mul(s0, d) ^ mul(s1, a) ^ mul(s2, b) ^ mul(s3, c));
			s[4 * col + 2] = (byte) (mul(s0, c) ^ mul(s1, d) ^ mul(s2, a) ^ mul(s3, b));
			s[4 * col + 3] = (byte) (mul(s0, b) ^ mul(s1, c) ^ mul(s2, d) ^ mul(s3, a));
		}
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		if (roundKeys == null)
			throw new IllegalStateException("AES not initialised");
		// The block is copied in before any write, so in and out may be the same array.
		byte[] s = new byte[16];
		System.arraycopy(in, inOff, s, 0, 16);
		if (forEncryption) {
			addRoundKey(s, 0);
			// The final round leaves out mixColumns, in both directions.
			for (int r = 1; r < rounds; r++) {
				subBytes(s, S);
				shiftRows(s, false);
				mixColumns(s, false);
				addRoundKey(s, r);
			}
			subBytes(s, S);
			shiftRows(s, false);
			addRoundKey(s, rounds);
		} else {
			// Decryption runs the inverse steps in reverse order with the same round keys, so
			// inverse mixColumns comes after each addRoundKey.
			addRoundKey(s, rounds);
			for (int r = rounds - 1; r > 0; r--) {
				shiftRows(s, true);
				subBytes(s, SI);
				addRoundKey(s, r);
				mixColumns(s, true);
			}
			shiftRows(s, true);
			subBytes(s, SI);
			addRoundKey(s, 0);
		}
		System.arraycopy(s, 0, out, outOff, 16);
		return 16;
	}
}
