package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.generators.CipherKeyGenerator;
import com.ixvolix.security.crypto.generators.KeyGenerationParameters;

/**
 * Generates RC2 keys: 8 to 1024 bits, rounded up to whole bytes.
 */
public class RC2KeyGenerator extends CipherKeyGenerator {

	private static final long serialVersionUID = 1L;

	public RC2KeyGenerator() {
		super(128);
	}

	/** @throws IllegalArgumentException for a key length (in bits) RC2 does not have. */
	@Override
	public void init(KeyGenerationParameters paramgen) {
		int bits = paramgen.getKeyLen();
		if (!(bits >= 8 && bits <= 1024))
			throw new IllegalArgumentException("Wrong RC2 key size: " + bits);
		super.init(paramgen);
		this.keySize = (bits + 7) / 8;
	}
}
