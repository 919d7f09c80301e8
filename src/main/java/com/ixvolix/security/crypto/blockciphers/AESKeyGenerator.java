package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.generators.CipherKeyGenerator;
import com.ixvolix.security.crypto.generators.KeyGenerationParameters;

/**
 * Generates AES keys: 128, 192 or 256 bits.
 */
public class AESKeyGenerator extends CipherKeyGenerator {

	private static final long serialVersionUID = 1L;

	public AESKeyGenerator() {
		super(128);
	}

	/** @throws IllegalArgumentException for a key length (in bits) AES does not have. */
	@Override
	public void init(KeyGenerationParameters paramgen) {
		int bits = paramgen.getKeyLen();
		if (!(bits == 128 || bits == 192 || bits == 256))
			throw new IllegalArgumentException("Wrong AES key size: " + bits);
		super.init(paramgen);
		this.keySize = bits / 8;
	}
}
