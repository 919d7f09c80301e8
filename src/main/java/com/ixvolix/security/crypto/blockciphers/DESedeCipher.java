package com.ixvolix.security.crypto.blockciphers;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Triple DES (TDEA, FIPS 46-3 / NIST SP 800-67) block cipher engine: encrypt with K1, decrypt with
 * K2, encrypt with K3. Keys of 24 bytes (K1, K2, K3) or 16 bytes (K3 = K1).
 */
public class DESedeCipher extends BlockCipher {

	private long[] k1, k2, k3;
	private boolean forEncryption;

	public DESedeCipher() {
	}

	@Override
	public String getName() {
		return "DESede";
	}

	@Override
	public int getBlockSize() {
		return 8;
	}

	@Override
	public void init(boolean forEncryption, byte[] key, AlgorithmParameterSpec params) throws InvalidKeyException {
		if (key == null || (key.length != 16 && key.length != 24))
			throw new InvalidKeyException("DESede key must be 16 or 24 bytes");
		k1 = DESCipher.keySchedule(key, 0);
		k2 = DESCipher.keySchedule(key, 8);
		k3 = key.length == 24 ? DESCipher.keySchedule(key, 16) : k1;
		this.forEncryption = forEncryption;
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		if (k1 == null)
			throw new IllegalStateException("DESede not initialised");
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (in[inOff + i] & 0xff);
		if (forEncryption)
			v = DESCipher.crypt(DESCipher.crypt(DESCipher.crypt(v, k1, true), k2, false), k3, true);
		else
			v = DESCipher.crypt(DESCipher.crypt(DESCipher.crypt(v, k3, false), k2, true), k1, false);
		DESCipher.toBytes(v, out, outOff);
		return 8;
	}
}
