/*
 * Produces random byte arrays of a configured length as raw key material, drawing the bytes from a
 * SecureRandom that comes from Registry by default or from the parameters passed to init. Lengths
 * passed in are given in bits and rounded up to whole bytes.
 */
package com.ixvolix.security.crypto.generators;

import com.ixvolix.security.provider.Registry;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * a simple key generator.
 *
 */
public class CipherKeyGenerator implements Serializable {

	private static final long serialVersionUID = 1L;
	protected SecureRandom random = Registry.getSecureRandom();
	protected int keySize = 32;
	protected boolean initialized = false;

	public CipherKeyGenerator() {
	}

	public CipherKeyGenerator(int keySize) {
		setKeySize(keySize);
	}

	public void init(KeyGenerationParameters paramgen) {
		this.random = paramgen.getRandom();
		// Bits are rounded up to bytes, so 128 gives (128+7)/8 = 16 and 129 gives 17.
		this.keySize = (paramgen.getKeyLen() + 7) / 8;
		this.initialized = true;
	}

	public void setKeySize(int keySize) {
		this.keySize = (keySize + 7) / 8;
		this.initialized = true;
	}

	public byte[] generateKey() {
		byte[] key = new byte[keySize];

		this.random.nextBytes(key);
		return key;
	}

}
