package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.generators.CipherKeyGenerator;
import com.ixvolix.security.crypto.generators.KeyGenerationParameters;

/**
 * Generates DESede keys with odd parity: 112 or 128 bits give two keys (16 bytes), 168 or 192 bits three (24 bytes).
 */
public class DESedeKeyGenerator extends CipherKeyGenerator {

	private static final long serialVersionUID = 1L;

	public DESedeKeyGenerator() {
		super(192);
	}

	/** @throws IllegalArgumentException for a key length (in bits) DESede does not have. */
	@Override
	public void init(KeyGenerationParameters paramgen) {
		int bits = paramgen.getKeyLen();
		if (!(bits == 112 || bits == 128 || bits == 168 || bits == 192))
			throw new IllegalArgumentException("Wrong DESede key size: " + bits);
		super.init(paramgen);
		this.keySize = bits <= 128 ? 16 : 24;
	}

	/** Sets each byte to odd parity, as DES keys have. */
	@Override
	public byte[] generateKey() {
		return DESKeyGenerator.setOddParity(super.generateKey());
	}
}
