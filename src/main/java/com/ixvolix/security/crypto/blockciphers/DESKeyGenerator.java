package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.generators.CipherKeyGenerator;
import com.ixvolix.security.crypto.generators.KeyGenerationParameters;

/**
 * Generates DES keys (8 bytes with odd parity); the size is 56 or 64 bits.
 */
public class DESKeyGenerator extends CipherKeyGenerator {

	private static final long serialVersionUID = 1L;

	public DESKeyGenerator() {
		super(64);
	}

	/** @throws IllegalArgumentException for a key length (in bits) DES does not have. */
	@Override
	public void init(KeyGenerationParameters paramgen) {
		int bits = paramgen.getKeyLen();
		if (!(bits == 56 || bits == 64))
			throw new IllegalArgumentException("Wrong DES key size: " + bits);
		super.init(paramgen);
		this.keySize = 8;
	}

	/** Sets each byte to odd parity, as DES keys have. */
	@Override
	public byte[] generateKey() {
		return setOddParity(super.generateKey());
	}

	/** @return key, each of its bytes set to odd parity. */
	static byte[] setOddParity(byte[] key) {
		for (int i = 0; i < key.length; i++) {
			int b = key[i] & 0xfe;
			key[i] = (byte) (b | ((Integer.bitCount(b) & 1) ^ 1));
		}
		return key;
	}
}
